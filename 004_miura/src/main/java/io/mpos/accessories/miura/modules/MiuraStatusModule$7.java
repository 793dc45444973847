/*
 * Reports PinHandler's result callbacks to an AccessoryPinUpdateListener: onSuccess becomes
 * success and onError becomes failure, each with the module's accessory. Its listener is shared
 * with MiuraStatusModule$8, which delivers the individual PIN events.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.AccessoryPinUpdateListener;

final class MiuraStatusModule$7 implements ResultListener {
	private AccessoryPinUpdateListener listener;
	private MiuraStatusModule          module;

	MiuraStatusModule$7(MiuraStatusModule module,
	        AccessoryPinUpdateListener accessoryPinListener) {
		this.module = module;
		this.listener = accessoryPinListener;
	}

	@Override
	public final void onSuccess(AbstractMiuraHandler handler) {
		if (listener != null) {
			listener.success(this.module.getMiuraAccessory());
		}
	}

	@Override
	public final void onError(AbstractMiuraHandler handler, MposError mposError) {
		// The failed handler goes to removeChainHandler even when no listener is set.
		this.module.getMiuraAccessory().removeChainHandler(handler);
		
		if (listener != null) {
			listener.failure(this.module.getMiuraAccessory(), mposError);
		}
	}
}
