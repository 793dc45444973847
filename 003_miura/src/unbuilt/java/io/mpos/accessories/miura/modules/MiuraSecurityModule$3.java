/*
 * Handles the result of a file download during encryption setup. On success it reads four files
 * from the downloader by name, decodes each payload as UTF-8 text and stores it in a keys wrapper.
 * It then passes the wrapped data to the initialize listener. A download failure or a decoding
 * error is reported to the same listener, together with the module's accessory.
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

/*default*/ final class MiuraSecurityModule$3 implements SuccessFailureListener {
	private MiuraSecurityModule module;
	private MiuraFileDownloader fileLoader;
	private EncryptionInitializeListener listener;
	/*default*/ MiuraSecurityModule$3 (MiuraSecurityModule module, MiuraFileDownloader fileLoader, EncryptionInitializeListener listener) {
		this.module = module;
		this.fileLoader = fileLoader;
		this.listener = listener;
	}
	
	@Override
	public final void onSuccess(Object obj) {
		AccessoryKeysWrapper keys = new AccessoryKeysWrapper(new HashMap<>());
		try {
			// Files are looked up by exact name, so the downloader must already hold all four when
			// onSuccess runs.
			AccessoryFile iksnFile = this.fileLoader.findFile("suggested-iksn.txt");
			keys.setIksn((new String((iksnFile.getPayload()),"utf-8")));
			AccessoryFile prodFile = this.fileLoader.findFile("prod-sign.crt");
			keys.setProductSigning((new String((prodFile.getPayload()),"utf-8")));
			AccessoryFile termFile = this.fileLoader.findFile("terminal.crt");
			keys.setTerminal((new String((termFile.getPayload()),"utf-8")));
			AccessoryFile tempFile = this.fileLoader.findFile("temp-keyload.crt");
			keys.setTemporaryKeyLoading((new String((tempFile.getPayload()),"utf-8")));
			// Success is reported only after all four payloads have been decoded and set.
			this.listener.success(this.module.mAccessory, keys.getWrappedData());
		} catch (UnsupportedEncodingException ex) {
			Log.e("MiuraSecurityModule","can't encode utf-8 string",ex);
			// The encoding exception is logged and replaced by a generic accessory error.
			this.listener.failure(this.module.mAccessory, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
		}
	}
	
	@Override
	public final void onFailure(MposError mposError) {
		// The download error is passed on unchanged.
		this.listener.failure(this.module.mAccessory, mposError);
	}
}
