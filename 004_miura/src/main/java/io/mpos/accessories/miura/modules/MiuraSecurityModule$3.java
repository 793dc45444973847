/*
 * Finishes MiuraSecurityModule.initializeEncryption once the FileDownloader from $2 completes. It
 * reads the downloaded files back from that same downloader, decodes them as UTF-8 text and passes
 * them to the EncryptionInitializeListener as the map wrapped by AccessoryKeysWrapper.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.prompts.FileDownloader;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.accessories.modules.AccessoryKeysWrapper;
import io.mpos.shared.accessories.modules.listener.EncryptionInitializeListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

final class MiuraSecurityModule$3 implements SuccessFailureListener {

    MiuraSecurityModule$3(MiuraSecurityModule module, FileDownloader loader, EncryptionInitializeListener listener) {
        this.module = module;
        this.loader = loader;
        this.listener = listener;
    }

    private MiuraSecurityModule module;
    private FileDownloader loader;
    private EncryptionInitializeListener listener;

    @Override
    public final void onSuccess(Object result) {
        AccessoryKeysWrapper keysDataWrapper = new AccessoryKeysWrapper(new HashMap<>());
        try {
            AccessoryFile iksnFile = this.loader.findFile("suggested-iksn.txt");
            String iksn = new String(iksnFile.getPayload(), "utf-8");
            keysDataWrapper.setIksn(iksn);
            AccessoryFile productSigningFile = this.loader.findFile("prod-sign.crt");
            String productSigning = new String(productSigningFile.getPayload(), "utf-8");
            keysDataWrapper.setProductSigning(productSigning);
            AccessoryFile terminalFile = this.loader.findFile("terminal.crt");
            String terminal = new String(terminalFile.getPayload(), "utf-8");
            keysDataWrapper.setTerminal(terminal);
            AccessoryFile temporayKeyLoadingFile = this.loader.findFile("temp-keyload.crt");
            String temporayKeyLoading = new String(temporayKeyLoadingFile.getPayload(), "utf-8");
            keysDataWrapper.setTemporaryKeyLoading(temporayKeyLoading);
            // The listener is called only after all four files are decoded, so this path never
            // hands it a partly filled map.
            this.listener.success(this.module.mAccessory, keysDataWrapper.getWrappedData());
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // did, the caller would get a generic ACCESSORY_ERROR rather than the exception.
            Log.e("MiuraSecurityModule", "can't encode utf-8 string", e);
            this.listener.failure(this.module.mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    @Override
    public final void onFailure(MposError mposError) {
        this.listener.failure(this.module.mAccessory, mposError);
    }
}
