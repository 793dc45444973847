/*
 * Ends the activate-encryption flow after the P2PE import step. It removes the finished handler
 * from the accessory, then either reports success with null data and a false flag or forwards the
 * error to the activate listener held by its enclosing uploader callback.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

class MiuraSecurityModule$4$1 implements ChainHandlerCallback {
    MiuraSecurityModule$4$1(MiuraSecurityModule$4 miuraSecurityModule$4) {
        outer = miuraSecurityModule$4;
    }

    final MiuraSecurityModule$4 outer;

    @Override
    public void onSuccess(AbstractMiuraChainHandler handler) {
        // important: cleanup
        outer.module.getAccessory().removeChainHandler(handler);

        outer.listener.success(outer.module.mAccessory, null, false);
    }

    @Override
    public void onFailure(AbstractMiuraChainHandler handler, MposError mposError) {
        // important: cleanup
        outer.module.getAccessory().removeChainHandler(handler);

        outer.listener.failure(outer.module.mAccessory, mposError);
    }
}
