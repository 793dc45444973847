/*
 * Continues MiuraSecurityModule.initializeEncryption after the INITIALIZE key-loading step. On
 * success it removes the step from the chain and downloads four files from the accessory, handing
 * them to $3 for decoding. On error it removes the step and reports the error.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.prompts.FileDownloader;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;

final class MiuraSecurityModule$2 implements ResultListener {

    MiuraSecurityModule$2(MiuraSecurityModule module, EncryptionInitializeListener listener) {
        this.module = module;
        this.listener = listener;
    }

    private MiuraSecurityModule module;
    private EncryptionInitializeListener listener;

    @Override
    public final void onSuccess(AbstractMiuraHandler source) {
        ((MiuraPaymentAccessory) this.module.mAccessory).removeChainHandler(source);
        // The listener is set before startDownload so the callback is in place once the download
        // runs. The four names must match the ones $3 looks up with findFile.
        FileDownloader healthDownloader = new FileDownloader((MiuraPaymentAccessory) this.module.mAccessory);
        healthDownloader.setListener(new MiuraSecurityModule$3(this.module, healthDownloader, this.listener));
        healthDownloader.addFile("suggested-iksn.txt");
        healthDownloader.addFile("prod-sign.crt");
        healthDownloader.addFile("terminal.crt");
        healthDownloader.addFile("temp-keyload.crt");
        healthDownloader.startDownload();
    }

    @Override
    public final void onError(AbstractMiuraHandler source, MposError mposError) {
        ((MiuraPaymentAccessory) this.module.mAccessory).removeChainHandler(source);
        this.listener.failure(this.module.mAccessory, mposError);
    }
}
