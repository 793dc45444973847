/*
 * Continues encryption initialization after the P2PE initialize step finishes. On success it
 * detaches the handler and moves to the file download stage through the module. On failure it
 * detaches the handler and reports the error straight to the initialize listener, so the download
 * never starts.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.helper.Log;

class MiuraSecurityModule$2 implements ChainHandlerCallback {
    MiuraSecurityModule$2(MiuraSecurityModule miuraSecurityModule, EncryptionInitializeListener encryptionInitializeListener) {
        module = miuraSecurityModule;
        listener = encryptionInitializeListener;
    }

    final MiuraSecurityModule module;
    final EncryptionInitializeListener listener;

    @Override
    public void onSuccess(AbstractMiuraChainHandler handler) {
        Log.t("MiuraSecurityModule", "P2PEChainHandler success");

        // important: cleanup
        module.getAccessory().removeChainHandler(handler);

        // The listener is passed along rather than completed here; it gets its result once the
        // downloaded files are read.
        module.uploadInitializationFiles(listener);
    }

    @Override
    public void onFailure(AbstractMiuraChainHandler handler, MposError mposError) {
        Log.t("MiuraSecurityModule", "P2PEChainHandler failure");
        // important: cleanup
        module.getAccessory().removeChainHandler(handler);

        listener.failure(module.mAccessory, mposError);
    }
}
