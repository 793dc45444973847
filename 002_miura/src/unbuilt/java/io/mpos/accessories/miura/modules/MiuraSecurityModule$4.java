/*
 * Handles the result of uploading key files during encryption activation. Once the uploader
 * reports success, it builds a P2PE import step whose callback reaches back through this object
 * for the module and listener, and registers that step with the accessory. An upload error goes
 * straight to the activate listener, and no import is attempted.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.P2PEOperation;
import io.mpos.accessories.miura.chain.P2PEOperationHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.EncryptionActivateListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;

class MiuraSecurityModule$4 implements SuccessFailureListener {
    MiuraSecurityModule$4(MiuraSecurityModule miuraSecurityModule,
                          EncryptionActivateListener encryptionActivateListener) {

        module = miuraSecurityModule;
        listener = encryptionActivateListener;
    }

    final MiuraSecurityModule module;
    final EncryptionActivateListener listener;

    @Override
    public void onSuccess(Object data) {
        Log.t("MiuraSecurityModule", "uploading files was successful.");

        P2PEOperationHandler handler = new P2PEOperationHandler(module.getAccessory(), P2PEOperation.IMPORT, new
                MiuraSecurityModule$4$1(this));
        module.getAccessory().addAndSetupChainHandler(handler);
    }

    @Override
    public void onFailure(MposError mposError) {
        Log.t("MiuraSecurityModule", "uploading files failed.");

        listener.failure(module.mAccessory, mposError);
    }
}
