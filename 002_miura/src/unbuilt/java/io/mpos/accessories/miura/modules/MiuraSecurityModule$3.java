/*
 * Turns the four files downloaded from the reader into a key-data map for the initialize listener.
 * The downloader it holds is the same one that fetched the files, so findFile looks them up by the
 * names the module queued. Each payload is decoded as UTF-8 and stored in an AccessoryKeysWrapper,
 * and its wrapped map is what the listener receives. A download failure is forwarded unchanged.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.MiuraFileDownloader;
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

class MiuraSecurityModule$3 implements SuccessFailureListener {
    MiuraSecurityModule$3(MiuraSecurityModule miuraSecurityModule, MiuraFileDownloader miuraFileDownloader, EncryptionInitializeListener encryptionInitializeListener) {
        module = miuraSecurityModule;
        chainHandler = miuraFileDownloader;
        listener = encryptionInitializeListener;
    }

    final MiuraSecurityModule module;
    final MiuraFileDownloader chainHandler;
    final EncryptionInitializeListener listener;

    @Override
    public void onSuccess(Object data) {
        // A fresh empty map is made for each call and filled by the setters below.
        AccessoryKeysWrapper wrapper = new AccessoryKeysWrapper(new HashMap<String, String>());
        try {
            // we have all information available
            AccessoryFile fileSuggestedIksn = chainHandler.findFile("suggested-iksn.txt");
            // Each name looked up here must match one passed to addFile in
            // uploadInitializationFiles, so the two lists have to be kept in step.
            wrapper.setIksn(new String(fileSuggestedIksn.getPayload(), "utf-8"));
            AccessoryFile productSigning = chainHandler.findFile("prod-sign.crt");
            wrapper.setProductSigning(new String(productSigning.getPayload(), "utf-8"));
            AccessoryFile terminal = chainHandler.findFile("terminal.crt");
            wrapper.setTerminal(new String(terminal.getPayload(), "utf-8"));
            AccessoryFile temporaryKeyLoading = chainHandler.findFile("temp-keyload.crt");
            wrapper.setTemporaryKeyLoading(new String(temporaryKeyLoading.getPayload(), "utf-8"));
            listener.success(module.mAccessory, wrapper.getWrappedData());
        } catch (UnsupportedEncodingException e) {
            // Reached only if the runtime lacks UTF-8. The partly filled wrapper is dropped, and a
            // generic accessory error is reported instead.
            Log.e("MiuraSecurityModule", "can't encode utf-8 string", e);
            // should not happen
            listener.failure(module.mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    @Override
    public void onFailure(MposError mposError) {
        listener.failure(module.mAccessory, mposError);
    }
}
