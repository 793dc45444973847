/*
 * Forwards each accessory state change from the device-status handler to the same listener that
 * MiuraStatusModule$1 serves, as an update call naming the module's accessory.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.callbacks.AccessoryStateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

final class MiuraStatusModule$2 implements AccessoryStateListener {
	private AccessoryStatusUpdateListener listener;
	private MiuraStatusModule module;

	MiuraStatusModule$2(MiuraStatusModule module,
	        AccessoryStatusUpdateListener accessoryStatusListener) {
		this.module = module;
		this.listener = accessoryStatusListener;
	}

	@Override
	public final void onAccessoryState(AccessoryState state) {
		// With a null listener a state change is dropped without effect.
		if (listener != null) {
			listener.update(this.module.getMiuraAccessory(), state);
		}
	}
}
