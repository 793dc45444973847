/*
 * Reports the result of the IMPORT key-loading step, the last stage of
 * MiuraSecurityModule.activateEncryption. It uses the activation listener held by its parent $4
 * and removes the step from the chain first in both cases.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.errors.MposError;

final class MiuraSecurityModule$4$1 implements ResultListener {

    MiuraSecurityModule$4$1(MiuraSecurityModule$4 parent) {

        this.parent = parent;
    }

    private MiuraSecurityModule$4 parent;

    @Override
    public final void onSuccess(AbstractMiuraHandler source) {
        ((MiuraPaymentAccessory) this.parent.module.mAccessory).removeChainHandler(source);
        // Success passes null and false as its extra arguments.
        this.parent.listener.success(this.parent.module.mAccessory, null, false);
    }

    @Override
    public final void onError(AbstractMiuraHandler source, MposError mposError) {
        ((MiuraPaymentAccessory) this.parent.module.mAccessory).removeChainHandler(source);
        this.parent.listener.failure(this.parent.module.mAccessory, mposError);
    }
}
