/*
 * Runs after the SoftwareUpdateHandler in MiuraSecurityModule.activateEncryption has sent the key
 * files. On success it queues the IMPORT key-loading step on the accessory chain, whose result
 * $4$1 reports; on failure it reports the update error directly.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.KeyLoadingOperation;
import io.mpos.accessories.miura.chain.KeyLoadingStep;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

final class MiuraSecurityModule$4 implements SuccessFailureListener {

    MiuraSecurityModule$4(MiuraSecurityModule module, EncryptionActivateListener listener) {
        this.module = module;
        this.listener = listener;
    }

    /**
     * Both fields are package-visible so that $4$1 can reach the module's accessory and the
     * listener through its parent.
     */
    final MiuraSecurityModule module;
    final EncryptionActivateListener listener;

    @Override
    public final void onSuccess(Object result) {

        KeyLoadingOperation handler = new KeyLoadingOperation((MiuraPaymentAccessory) this.module.mAccessory,
                KeyLoadingStep.IMPORT, new MiuraSecurityModule$4$1(this));

        ((MiuraPaymentAccessory) this.module.mAccessory).addAndSetupChainHandler(handler);
    }

    @Override
    public final void onFailure(MposError mposError) {
        this.listener.failure(this.module.mAccessory, mposError);
    }
}
