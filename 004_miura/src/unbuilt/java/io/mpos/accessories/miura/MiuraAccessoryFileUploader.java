/*
 * Collects files in a list, then uploads them to the accessory one at a time. Each add method
 * builds or accepts an AccessoryFile and can attach an MD5 hex digest of the payload.
 * uploadCurrentFile starts a chain handler for the file at currentIndex. The handler reports back
 * through onChainCompleted or onError: completion removes the handler and starts the next file, or
 * reports success once every file is done. An error stops the sequence and goes to the listener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chains.UploadFileChainHandler;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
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

public class MiuraAccessoryFileUploader implements ChainCompletionListener {

	/**
	 * The list is raw, so elements are cast to AccessoryFile when read, and it is wrapped as a
	 * synchronized list for calls from several threads.
	 */
	List files = Collections
			.synchronizedList(new ArrayList<AccessoryFile>());
	/**
	 * This is the index of the file being uploaded. It starts at 0 and only onChainCompleted
	 * advances it.
	 */
	int currentIndex;
	SuccessFailureListener listener;
	MiuraPaymentAccessory accessory;

	public MiuraAccessoryFileUploader(
			MiuraPaymentAccessory paymentAccessory,
			SuccessFailureListener successFailureListener) {
		this.accessory = paymentAccessory;
		this.listener = successFailureListener;
	}

	public void addTextFile(String filename, String text, boolean addMD5) {
		// A null text is skipped silently, with no file added and no callback.
		if (text == null)
			return;
		byte[] payload = null;
		try {
			// The text is encoded as UTF-8 bytes and then handled by addBinaryFile, so the MD5
			// covers those bytes.
			payload = text.getBytes("UTF-8");
			addBinaryFile(filename, payload, addMD5);
		} catch (UnsupportedEncodingException e) {
			Log.e("AccessoryFileUploader", "can't add file: " + filename, e);
			listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
		}

	}

	public void addBinaryFile(String filename, byte[] payload, boolean addMD5) {
		try {
			// A null payload is skipped silently. An empty payload is still added, but it gets no
			// MD5.
			if (payload == null)
				return;
			AccessoryFile file = new AccessoryFile(filename, payload);
			if (addMD5) {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				if (file.getPayload() != null && file.getPayload().length > 0) {
					byte[] md5Bytes = md5.digest(payload);
					file.setMD5(ByteHelper.toHexShortString(md5Bytes));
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
			// An MD5 the file already has is kept and not recomputed.
			if (file.getMD5() == null) {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				if (file.getPayload() != null && file.getPayload().length > 0) {
					file.setMD5(ByteHelper
							.toHexShortString(md5.digest(file.getPayload())));
				}
			}
			files.add(file);
		} catch (Exception e) {
			Log.e("AccessoryFileUploader",
					"can't add file: " + file.getFilename(), e);
			listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR));
		}
	}

	/**
	 * This only starts the upload. The result arrives later through onChainCompleted or onError.
	 */
	public void uploadCurrentFile() {
		UploadFileChainHandler chainHandler = new UploadFileChainHandler(
				accessory, this, (AccessoryFile) files.get(currentIndex));
		accessory.addAndSetupChainHandler(chainHandler);
	}

	@Override
	public void onChainCompleted(AbstractMiuraChainHandler handler) {
		Log.t("MiuraAccessoryFileUploader",
				"Uploading file was successful "
						+ ((AccessoryFile) files.get(currentIndex))
								.getFilename());
		// The finished handler is removed before the next one is added.
		accessory.removeChainHandler(handler);
		currentIndex++;
		// For three files, the third completion raises currentIndex to 3, which is at least the
		// size of 3, so onSuccess(null) is called.
		if (currentIndex >= files.size())
			listener.onSuccess(null);
		else
			uploadCurrentFile();
	}

	@Override
	public void onError(AbstractMiuraChainHandler handler, MposError error) {
		Log.t("MiuraAccessoryFileUploader",
				"Uploading file failed "
						+ ((AccessoryFile) files.get(currentIndex))
								.getFilename());
		accessory.removeChainHandler(handler);
		// currentIndex is not advanced, so the failed file and the files after it are not
		// attempted again here.
		listener.onFailure(error);
	}

}
