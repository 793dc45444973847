/*
 * Queues files for the accessory and uploads them strictly one after another. Files enter through
 * addTextFile, addBinaryFile or addFile, optionally stamped with an MD5 hex string, and go into a
 * synchronized list. startUpload wraps the file at index in a FileUploadHandler and registers it
 * with the accessory. The handler reports back through onSuccess or onError, which unregister it
 * and then advance to the next file, end the run or stop it through the listener. Files must be
 * added before startUpload, and the first error ends the run.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chain.FileUploadHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiuraAccessoryFileUploader implements ChainHandlerCallback {

	private List files = Collections.synchronizedList(new ArrayList<AccessoryFile>());
	private MiuraPaymentAccessory accessory;
	private SuccessFailureListener listener;
	/**
	 * Position of the file being uploaded; only onSuccess advances it, and no method resets it.
	 */
	private int index;

	public MiuraAccessoryFileUploader(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
		this.accessory = accessory;
		this.listener = listener;
	}

	/**
	 * A null content is ignored without calling the listener. Other text is encoded as UTF-8, so
	 * "é" becomes two bytes, and is passed on with the same MD5 choice.
	 */
	public void addTextFile(String filename, String content, boolean createMd5) {
		if (content == null) {
			return;
		}
		byte[] payload = null;

		try {
			payload = content.getBytes("UTF-8");

			addBinaryFile(filename, payload, createMd5);

		} catch (UnsupportedEncodingException e) {
			Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
			listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
		}
	}

	public void addBinaryFile(String filename, byte[] bytes, boolean createMd5) {
		try {

			if (bytes == null) {
				return;
			}

			AccessoryFile file = new AccessoryFile(filename, bytes);

			// The digest is stored only for a non-empty payload, so an empty array is queued
			// without an MD5. Any failure, such as the MD5 algorithm being unavailable, goes to
			// the listener as ACCESSORY_ERROR and the file is not queued.
			if (createMd5) {
				MessageDigest digest = MessageDigest.getInstance("MD5");

				if (file.getPayload() != null && file.getPayload().length > 0) {
					file.setMD5(ByteHelper.toHexShortString(digest.digest(bytes)));
				}
			}

			files.add(file);
		} catch (Exception e) {
			Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
			listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
		}
	}

	public void addFile(AccessoryFile file) {

		try {

			// An MD5 already set on the file is kept; one is computed only when it is missing and
			// the payload is non-empty.
			if (file.getMD5() == null) {
				MessageDigest digest = MessageDigest.getInstance("MD5");

				if (file.getPayload() != null && file.getPayload().length > 0) {
					byte[] bytes = digest.digest(file.getPayload());
					file.setMD5(ByteHelper.toHexShortString(bytes));
				}
			}

			files.add(file);
		} catch (Exception e) {
			Log.e("AccessoryFileUploader", "can't add file: " + file.getFilename(), e);
			listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
		}
	}

	public void startUpload() {

		// Needs at least one queued file: on an empty list get(index) throws instead of reporting
		// through the listener.
		FileUploadHandler fileUploadChainHandler = new FileUploadHandler(accessory, this, ((AccessoryFile) files.get(index)));
		accessory.addAndSetupChainHandler(fileUploadChainHandler);
	}

	@Override
	public void onSuccess(AbstractMiuraChainHandler wrapperChainHandler) {
		// The log reads index before it is advanced, so it names the file that just finished.
		Log.t("MiuraAccessoryFileUploader", String.format("Uploading file was successful %s", ((AccessoryFile)files.get(index)).getFilename()));

		accessory.removeChainHandler(wrapperChainHandler);

		index++;
		// With three files, the third success raises index to 3, which equals the size, so the
		// listener gets onSuccess(null) and no further handler is created.
		if (index >= files.size()) {

			listener.onSuccess(null);
			return;
		}
		startUpload();
	}

	@Override
	public void onError(AbstractMiuraChainHandler wrapperChainHandler, MposError error) {
		Log.t("MiuraAccessoryFileUploader", String.format("Uploading file failed %s", ((AccessoryFile)files.get(index)).getFilename()));
		accessory.removeChainHandler(wrapperChainHandler);

		// index stays on the failed file, and the remaining files are never uploaded.
		listener.onFailure(error);
	}
}
