/*
 * Receives the outcome of the import chain. Both paths first detach the finished chain handler
 * from the accessory. On success it queries the encryption status so the caller receives current
 * details, and on failure it reports the chain's error directly.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.callbacks.ChainInteraction;
import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.MposError;

/*default*/ final class MiuraSecurityModule$4$1 implements ChainInteraction {
	/*default*/ final MiuraSecurityModule$4 outer;
	/*default*/ MiuraSecurityModule$4$1 (MiuraSecurityModule$4 outer) {
		this.outer = outer;
	}
	
	@Override
	public final void onSuccess(ChainHandler chain) {
		((MiuraPaymentAccessory) this.outer.module.mAccessory).removeChainHandler(chain);
		// The status request starts only after the chain handler has been removed.
		this.outer.module.getEncryptionStatus(new MiuraSecurityModule$4$1$1(this));
	}
	
	@Override
	public final void onFailure(ChainHandler chain, MposError error) {
		((MiuraPaymentAccessory) this.outer.module.mAccessory).removeChainHandler(chain);
		this.outer.listener.failure(this.outer.module.mAccessory, error);
	}
}
