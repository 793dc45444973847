/*
 * Fetches named files from the accessory one at a time. addFile queues an AccessoryFile with a
 * null payload. startDownload hands the file at index to a DownloadFileChainHandler registered
 * with the accessory, and that handler's onSuccess or onError unregisters it and then moves on,
 * finishes or stops. findFile looks up a queued entry by name afterwards. The listener is
 * optional, and every call to it is null-checked.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chain.DownloadFileChainHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.helper.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiuraFileDownloader implements ChainHandlerCallback {

	private List files = Collections.synchronizedList(new ArrayList<AccessoryFile>());
	private MiuraPaymentAccessory accessory;
	private SuccessFailureListener listener;
	private int index;


	public MiuraFileDownloader(MiuraPaymentAccessory accessory) {
		this(accessory, null);
	}

	public MiuraFileDownloader(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
		this.accessory = accessory;
		this.listener = listener;
	}

	public void addFile(String filename) {
		AccessoryFile file = new AccessoryFile(filename, null);
		files.add(file);
	}

	public void startDownload() {
		// Requires at least one queued file. The same AccessoryFile object goes to the handler, so
		// whatever the handler stores on it is what findFile later returns.
		Log.t("MiuraFileDownloader", String.format("Downloading file: %s", ((AccessoryFile)files.get(index)).getFilename()));

		DownloadFileChainHandler downloadFileChainHandler = new DownloadFileChainHandler(accessory, this , ((AccessoryFile) files.get(index)));
		accessory.addAndSetupChainHandler(downloadFileChainHandler);
	}

	@Override
	public void onSuccess(AbstractMiuraChainHandler wrapperChainHandler) {
		Log.t("MiuraFileDownloader", String.format("Downloading of file done: %s", ((AccessoryFile)files.get(index)).getFilename()));

		accessory.removeChainHandler(wrapperChainHandler);

		index++;
		// After the last file, the run ends quietly when no listener is set.
		if (index >= files.size()) {

			if (listener != null) {
				listener.onSuccess(null);
			}

			return;
		}

		startDownload();
	}



	@Override
	public void onError(AbstractMiuraChainHandler wrapperChainHandler, MposError error) {
		// The failed file's index is kept, and later files are skipped.
		accessory.removeChainHandler(wrapperChainHandler);

		if (listener != null) {
			listener.onFailure(error);
		}
	}


	/**
	 * Returns the first queued entry whose name equals filename exactly, or null when none
	 * matches.
	 */
	public AccessoryFile findFile(String filename) {
		for (Object o: files) {
			AccessoryFile file = (AccessoryFile) o;
			if (file.getFilename().equals(filename)) {
				return file;
			}
		}
		return null;
	}


	/**
	 * Lets a listener be attached after using the one-argument constructor; it must be set before
	 * the run ends to be notified.
	 */
	public void setListener(SuccessFailureListener listener) {
		this.listener = listener;
	}

}
