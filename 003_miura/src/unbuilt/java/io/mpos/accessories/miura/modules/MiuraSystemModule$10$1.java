/*
 * Final step of a software update: waits for the device restart and reports the outcome to the
 * caller's software listener, together with the list passed in at the start.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.listener.CompletionListener;
import io.mpos.errors.MposError;

final class MiuraSystemModule$10$1 implements CompletionListener {
	private MiuraSystemModule$10 parent;

	MiuraSystemModule$10$1(MiuraSystemModule$10 parent) {
		this.parent = parent;
	}

	@Override
	public final void onSuccess(ChainHandler handler) {
		((MiuraPaymentAccessory)parent.module.mAccessory).removeChainHandler(handler);
		// The true flag is sent only after the restart has finished, and the handler is removed
		// before the caller is notified.
		parent.listener.success(parent.module.mAccessory, parent.list, true);
	}

	
	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory)parent.module.mAccessory).removeChainHandler(handler);
		parent.listener.failure(parent.module.mAccessory, parent.list, error);
	}
}
