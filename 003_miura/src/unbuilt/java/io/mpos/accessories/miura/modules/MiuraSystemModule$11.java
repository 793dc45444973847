/*
 * Handles the first initialization step. When it succeeds, it chains a post-initialization step
 * whose listener finishes the initialize call; a failure at this step ends the chain at once.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.handlers.ChainHandler;
import io.mpos.accessories.miura.handlers.PostInitializeHandler;
import io.mpos.accessories.miura.handlers.listener.CompletionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

final class MiuraSystemModule$11 implements CompletionListener {
	private SystemInitializeListener listener;
	private MiuraSystemModule module;

	MiuraSystemModule$11(MiuraSystemModule module, SystemInitializeListener listener) {
		this.module = module;
		this.listener = listener;
	}

	@Override
	public final void onSuccess(ChainHandler handler) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		// The completed handler was removed just above, so the post-initialization handler is set
		// up on its own. Its listener reports success or failure to the same initialize listener.
		PostInitializeHandler restartOp = new PostInitializeHandler((MiuraPaymentAccessory)module.mAccessory, new MiuraSystemModule$3(module, listener));
		((MiuraPaymentAccessory)module.mAccessory).addAndSetupChainHandler(restartOp);
	}

	
	@Override
	public final void onFailure(ChainHandler handler, MposError error) {
		((MiuraPaymentAccessory)module.mAccessory).removeChainHandler(handler);
		listener.failure(module.mAccessory, error);
	}
}
