/*
 * Adapts the result callbacks of the device-status handler to an AccessoryStatusUpdateListener,
 * reporting against the accessory taken from the owning MiuraStatusModule. On error the failed
 * handler is passed to removeChainHandler before the listener is told, and because the listener
 * may be null, that removal happens even with no one listening.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

final class MiuraStatusModule$1 implements ResultListener {
	private AccessoryStatusUpdateListener listener;
	private MiuraStatusModule module;
 
	MiuraStatusModule$1(MiuraStatusModule module,
	        AccessoryStatusUpdateListener accessoryStatusListener) {
		this.module = module;
		this.listener = accessoryStatusListener;	}

	@Override
	public final void onSuccess(final AbstractMiuraHandler handler) {
		// Success leaves the handler in place; only onError calls removeChainHandler.
		if (this.listener != null) {
			this.listener.success(this.module.getMiuraAccessory());
		}
	}

	@Override
	public final void onError(final AbstractMiuraHandler handler,
	        MposError mposError) {
		this.module.getMiuraAccessory().removeChainHandler(handler);
		
		if (this.listener != null) {
			this.listener.failure(this.module.getMiuraAccessory(), mposError);
		}
	}
}
