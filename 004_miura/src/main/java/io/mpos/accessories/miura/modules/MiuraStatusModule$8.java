/*
 * Forwards PIN events from PinHandler to the AccessoryPinUpdateListener as update calls, passing
 * the event and its integer code unchanged along with the module's accessory.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.callbacks.PinListener;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;

final class MiuraStatusModule$8 implements PinListener {
	private AccessoryPinUpdateListener listener;
	private MiuraStatusModule          module;

	MiuraStatusModule$8(MiuraStatusModule module,
	        AccessoryPinUpdateListener accessoryPinListener) {
		this.module = module;
		this.listener = accessoryPinListener;
	}

	@Override
	public final void onPinEvent(AccessoryPinEvent pinEvent, int pinEventCode) {
		// With a null listener each PIN event is dropped without effect.
		if (listener != null) {
			listener.update(this.module.getMiuraAccessory(), pinEvent, pinEventCode);
		}
	}
}
