/*
 * Adapts BatteryStatusHandler's callbacks to an AccessoryBatteryStatusUpdateListener.
 * onBatteryLevel becomes success and onBatteryState becomes update. Both calls reorder the
 * arguments so that the state comes before the level. onFailure passes the failed handler to
 * removeChainHandler before reporting the DefaultMposError through failure.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.BatteryListener;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.errors.DefaultMposError;

final class MiuraStatusModule$4 implements BatteryListener {
	private AccessoryBatteryStatusUpdateListener listener;
	private MiuraStatusModule                    module;

	MiuraStatusModule$4(MiuraStatusModule module,
	        AccessoryBatteryStatusUpdateListener accessoryBatteryStatusListener) {
		this.module = module;
		this.listener = accessoryBatteryStatusListener;
	}

	@Override
	public final void onBatteryLevel(int batteryLevel,
	        AccessoryBatteryState batteryState) {
		if (this.listener != null) {
			// The level arrives first, but the listener takes the state first; a level of 80 with
			// state s becomes success(accessory, s, 80).
			this.listener.success(this.module.getMiuraAccessory(), batteryState,
			        batteryLevel);
		}
	}

	@Override
	public final void onBatteryState(int batteryLevel,
	        AccessoryBatteryState batteryState) {
		if (this.listener != null) {
			this.listener.update(this.module.getMiuraAccessory(), batteryState,
			        batteryLevel);
		}
	}

	@Override
	public final void onFailure(AbstractMiuraHandler handler,
	        DefaultMposError defaultMposError) {
		// The removal happens whether or not a listener is set.
		this.module.getMiuraAccessory().removeChainHandler(handler);
		
		if (this.listener != null) {
			this.listener.failure(this.module.getMiuraAccessory(), defaultMposError);
		}
	}
}
