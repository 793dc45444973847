/*
 * Passes each key event from KeyboardHandler to the AccessoryKeyUpdateListener as update, naming
 * the module's accessory; the handler argument is ignored.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.KeyEventHandler;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;

final class MiuraStatusModule$6 implements KeyEventHandler {
	private AccessoryKeyUpdateListener listener;
	private MiuraStatusModule          module;

	MiuraStatusModule$6(MiuraStatusModule module,
	        AccessoryKeyUpdateListener accessoryKeyListener) {
		this.module = module;
		this.listener = accessoryKeyListener;
	}

	@Override
	public final void onKeyEvent(AbstractMiuraHandler handler,
	        AccessoryKeyEvent event) {
		// This callback never calls removeChainHandler; only the onError of MiuraStatusModule$5
		// does.
		if (listener != null) {
			listener.update(this.module.getMiuraAccessory(), event);
		}
	}
}
