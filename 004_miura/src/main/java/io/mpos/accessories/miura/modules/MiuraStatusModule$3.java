/*
 * Adapts CardStatusHandler's card callbacks to an AccessoryCardStatusUpdateListener, reporting
 * against the module's accessory. A card event of unknown kind is delivered through success and an
 * ordinary card event through update. On failure the failed handler is first passed to
 * removeChainHandler, and then the error is reported.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.CardEventListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;

final class MiuraStatusModule$3 implements CardEventListener {
	private AccessoryCardStatusUpdateListener listener;
	private MiuraStatusModule              module;

	MiuraStatusModule$3(MiuraStatusModule module,
	        AccessoryCardStatusUpdateListener accessoryCardStatusListener) {
		this.module = module;
		this.listener = accessoryCardStatusListener;
	}

	@Override
	public final void onCardEventUnknown(AccessoryCardEvent cardEvent) {
		// The mapping is deliberate here: onCardEventUnknown reaches the listener as success, not
		// as update.
		if (this.listener != null) {
			this.listener.success(this.module.getMiuraAccessory(), cardEvent);
		}
	}

	@Override
	public final void onCardEvent(AccessoryCardEvent cardEvent) {
		if (this.listener != null) {
			this.listener.update(this.module.getMiuraAccessory(), cardEvent);
		}
	}

	@Override
	public final void onFailure(AbstractMiuraHandler handler,
	        MposError mposError) {
		// This call runs before the null check, so the handler is removed even when no listener is
		// set.
		this.module.getMiuraAccessory().removeChainHandler(handler);
		
		if (this.listener != null) {
			this.listener.failure(this.module.getMiuraAccessory(), mposError);
		}
	}
}
