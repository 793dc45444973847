/*
 * Downloads a queue of accessory files one at a time. Names are queued with addFile, then
 * downloadNextFile registers a chain handler for the file at currentIndex on the accessory; that
 * handler calls back here on completion or error. Each callback unregisters its handler, and
 * completion either starts the next file or, after the last one, reports success to the listener.
 * An error reports failure and stops the sequence without advancing the index.
 */
package io.mpos.accessories.miura;

import io.mpos.accessories.miura.obfuscated.CompletionListener;
import io.mpos.accessories.miura.obfuscated.MiuraDownloadFileChainHandler;
import io.mpos.accessories.miura.obfuscated.MiuraResponseHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MiuraFileDownloader implements CompletionListener {

    private SuccessFailureListener listener;

    private final MiuraPaymentAccessory accessory;
    private int currentIndex;
    private List<AccessoryFile> files = Collections.synchronizedList(new ArrayList<AccessoryFile>());

    private MiuraFileDownloader(MiuraPaymentAccessory accessory, SuccessFailureListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    public MiuraFileDownloader(MiuraPaymentAccessory accessory) {
        this(accessory, null);
    }

    /**
     * Duplicate names are rejected with a RuntimeException so each file is downloaded once.
     */
    public final void addFile(String filename) {
        AccessoryFile file = findFile(filename);
        if (file == null) {
            file = new AccessoryFile(filename, null);
            files.add(file);
        } else {
            throw new RuntimeException("Attempt to enqueue the same file twice '" + filename + "'");
        }
    }

    public final void downloadNextFile() {
        // Needs at least one queued file and an index within the list; with an empty queue get
        // throws IndexOutOfBoundsException.
        AccessoryFile current = files.get(currentIndex);
        String message = "Downloading file: " + current.getFilename();

        MiuraDownloadFileChainHandler downloadFileChainHandler = new MiuraDownloadFileChainHandler(accessory, this, files.get(currentIndex));
        accessory.addAndSetupChainHandler(downloadFileChainHandler);
    }

    @Override
    public final void onCompleted(MiuraResponseHandler requestedHandler) {
        AccessoryFile accessoryFile = files.get(currentIndex);
        String message = "Downloading of file done: " + accessoryFile.getFilename();
        accessory.removeChainHandler(requestedHandler);

        // With three files, indexes 0, 1 and 2 trigger downloads; after the third completion the
        // index reaches 3 and success is reported.
        currentIndex++;
        if (currentIndex >= files.size()) {
            // The listener is optional; with none set, results are dropped silently.
            if (listener != null) {
                listener.onSuccess(null);
            }
        } else {
            downloadNextFile();
        }
    }

    @Override
    public final void onError(MiuraResponseHandler requestedHandler, MposError error) {
        accessory.removeChainHandler(requestedHandler);
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    public final AccessoryFile findFile(String filename) {
        for (AccessoryFile f : files) {
            if (f.getFilename().equals(filename)) {
                return f;
            }
        }
        return null;
    }

    public final void setListener(SuccessFailureListener l) {
        this.listener = l;
    }
}
