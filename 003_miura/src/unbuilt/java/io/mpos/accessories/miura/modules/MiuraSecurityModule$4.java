/*
 * Continues encryption activation when the preceding step reports back. On success it builds a
 * P2PE chain handler for the import step and registers it on the accessory. The result of that
 * chain goes to the nested chain callback. On failure the error goes straight to the activate
 * listener. Both fields are package-visible so the nested callbacks can reach the module and the
 * listener.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.MiuraInitStep;
import io.mpos.accessories.miura.chain.P2PEChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

/*default*/ final class MiuraSecurityModule$4 implements SuccessFailureListener {
	/*default*/ final MiuraSecurityModule module;
	/*default*/ final EncryptionActivateListener listener;
	/*default*/ MiuraSecurityModule$4 (MiuraSecurityModule module, EncryptionActivateListener listener) {
		this.module = module;
		this.listener = listener;
	}
	
	@Override
	public final void onSuccess(Object obj) {
		// This alias refers to the same object as this, and the handler below reads the accessory
		// through it.
		final MiuraSecurityModule$4 outer = this;
		// once the key files are uploaded, run the import step on the accessory
		P2PEChainHandler chainHandler = new P2PEChainHandler((MiuraPaymentAccessory) outer.module.mAccessory, MiuraInitStep.IMPORT, 
				new MiuraSecurityModule$4$1(this)
			);
		((MiuraPaymentAccessory) outer.module.mAccessory).addAndSetupChainHandler(chainHandler);
	}
	
	@Override
	public final void onFailure(MposError mposError) {
		// The activate listener is told of the failure without any chain being started.
		this.listener.failure(this.module.mAccessory, mposError);
	}
}
