/*
 * Downloads named files from the accessory one at a time and keeps the results in a list. addFile
 * queues a file with no payload. downloadCurrentFile starts a chain handler for the file at
 * currentIndex. Completion removes the handler and moves on to the next file, while an error stops
 * the sequence. The listener may be null. In that case completion and errors are not reported, and
 * it can be set later with setListener.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chains.DownloadFileChainHandler;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiuraFileDownloader implements ChainCompletionListener {

	List files = Collections
			.synchronizedList(new ArrayList<AccessoryFile>());
	/**
	 * This is the index of the file being downloaded. It starts at 0 and only onChainCompleted
	 * advances it.
	 */
	int currentIndex;
	SuccessFailureListener listener;
	MiuraPaymentAccessory accessory;

	public MiuraFileDownloader(MiuraPaymentAccessory miuraPaymentAccessory,
			SuccessFailureListener listener) {
		this.accessory = miuraPaymentAccessory;
		this.listener = listener;
	}

	public MiuraFileDownloader(MiuraPaymentAccessory mPaymentAccessory) {
		// Without a listener, results can only be read back through findFile.
		this(mPaymentAccessory, null);
	}

	public void addFile(String filename) {
		// The file starts with a null payload. Only its name is needed to request it.
		AccessoryFile file = new AccessoryFile(filename, null);
		files.add(file);
	}

	public void downloadCurrentFile() {
		Log.t("MiuraFileDownloader", "Downloading file: "
				+ ((AccessoryFile) files.get(currentIndex)).getFilename());
		DownloadFileChainHandler downloadFileChainHandler = new DownloadFileChainHandler(
				accessory, this, (AccessoryFile) files.get(currentIndex));
		accessory.addAndSetupChainHandler(downloadFileChainHandler);
	}

	@Override
	public void onChainCompleted(AbstractMiuraChainHandler handler) {
		Log.t("MiuraFileDownloader",
				"Downloading of file done: "
						+ ((AccessoryFile) files.get(currentIndex))
								.getFilename());
		accessory.removeChainHandler(handler);
		currentIndex++;
		// For two files, the second completion raises currentIndex to 2, which ends the sequence.
		if (currentIndex >= files.size()) {
			if (listener != null)
				listener.onSuccess(null);
		} else
			downloadCurrentFile();
	}

	@Override
	public void onError(AbstractMiuraChainHandler handler, MposError error) {
		accessory.removeChainHandler(handler);
		// Callbacks are skipped when no listener has been set.
		if (listener != null)
			listener.onFailure(error);
	}

	/**
	 * Searches by exact name and returns the first match, or null if no file has that name.
	 */
	public AccessoryFile findFile(String filename) {
		for (AccessoryFile file : (List<AccessoryFile>) files) {
			if (file.getFilename().equals(filename))
				return file;
		}
		return null;
	}

	public void setListener(SuccessFailureListener listener) {
		this.listener = listener;
	}

}
