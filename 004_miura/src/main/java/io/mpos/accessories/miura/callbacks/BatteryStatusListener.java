package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;

/**
 * Listener for all responses regarding the battery state of the accessory.
 */
public abstract interface BatteryStatusListener {

	/**
	 * Called for some {@link AccessoryBatteryState}s. See documentation there.
	 * 
	 * @param averagePercentage
	 * @param state
	 */
	public abstract void onBatteryStatus(AbstractMiuraHandler handler, int averagePercentage, AccessoryBatteryState state);
	
	/**
	 * Called on errors instead of onBatteryStatus. The handler is passed so the receiver can match
	 * the failure to its request.
	 */
	public abstract void onFailure(AbstractMiuraHandler handler,
								   MposError mposError);

}
