/*
 * Reports the outcome of a restart handler to the caller's restart listener. In both the success
 * and the failure case it removes the handler from the accessory first, so the handler is not left
 * registered after the restart is reported.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.listener.CompletionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;

final class MiuraSystemModule$2 implements CompletionListener {
	private SystemRestartListener listener;
	private MiuraSystemModule module;

	MiuraSystemModule$2(MiuraSystemModule module, SystemRestartListener listener) {
		this.module = module;
		this.listener = listener;
	}

	@Override
	public final void onSuccess(ChainHandler handler) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		// Success carries only the accessory; no restart result is passed on.
		listener.success(module.mAccessory);
	}
	
	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		listener.failure(module.mAccessory, error);
	}
}
