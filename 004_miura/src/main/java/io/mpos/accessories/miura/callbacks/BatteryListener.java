package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Listener for all responses regarding the battery state of the accessory.
 */
public abstract interface BatteryListener {
	
	/**
	 * Called for some {@link AccessoryBatteryState}s. See documentation there.
	 * 
	 * @param percentage
	 * @param state
	 */
	public abstract void onBatteryState(int percentage, AccessoryBatteryState state);
	
	/**
	 * Called for some {@link AccessoryBatteryState}s. See documentation there.
	 * 
	 * @param percentage
	 * @param state
	 */
	public abstract void onBatteryLevel(int percentage, AccessoryBatteryState state);
	
	/**
	 * Called on errors instead of either state callback. The handler passes itself so the receiver
	 * can tell which request failed.
	 */
	public abstract void onFailure(AbstractMiuraHandler handler, DefaultMposError error);

}
