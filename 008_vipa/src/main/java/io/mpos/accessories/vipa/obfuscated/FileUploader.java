/*
 * Uploads a list of accessory files one at a time: each upload starts only after the previous one
 * succeeds, by recursing from the success callback. The list's iterator is held across those
 * callbacks, so the next file is taken only when the previous upload reports back, and the first
 * failure ends the run.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;

import java.util.Iterator;
import java.util.List;

public final class FileUploader {
    private FileUploader2 uploader;

    public FileUploader(VipaAccessoryHandlerChain connection, CommandFactory commands) {
        uploader = new FileUploader2(commands, connection);
    }

    public final void upload(boolean ultimateUpdate, final List<AccessoryFile> files, final SuccessFailureListener listener) {
        uploadNext(false, files.iterator(), listener);
    }

    private void uploadNext(final boolean ultimateUpdate, final Iterator<AccessoryFile> filesIterator, final SuccessFailureListener listener) {
        // Reached when all files are done, or at once for an empty list; success carries no
        // result.
        if (!filesIterator.hasNext()) {
            listener.onSuccess(null);
            return;
        }
        AccessoryFile file = filesIterator.next();
        String.format("Uploading %s  with size %s", file.getFilename(), file.getPayload().length);
        uploader.upload(file, ultimateUpdate, new OperationListener() {
            @Override
            public void onSuccess(VipaCommandModule module) {
                uploadNext(ultimateUpdate, filesIterator, listener);
            }

            @Override
            public void onFailure(VipaCommandModule module, MposError error) {
                // The first failure is reported and the chain stops, so files after it are never
                // uploaded.
                listener.onFailure(error);
            }
        });
    }
}
