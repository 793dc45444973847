/*
 * Edits key=value entries in a configuration file on the accessory as a chain of asynchronous
 * steps. It downloads the file, asks the accessory for the file's hash and compares it with a hash
 * of the downloaded bytes. It then rewrites the text with KeyValueTextEditor, uploads it under a
 * temporary name and renames it over the original. The hash-read, upload and rename handlers are
 * registered one-shot on the accessory chain and removed when they report back. Each failure path
 * ends with the completion listener's onFailure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.util.HashedBytes;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.EnDecodeHelper;

import java.util.Map;

public final class VipaConfigurationUpdater {

    final VipaAccessoryHandlerChain accessory;
    private final CommandFactory fileManager;
    private FileTransferHandler downloader;
    private FileUploader2 uploader;
    /**
     * These fields carry the state of the current update between callbacks. Each update call
     * overwrites them, so one instance should run one update at a time.
     */
    String fileName;
    String tempFileName;
    CompletionListener listener;
    private Map<String, String> replacements;

    public VipaConfigurationUpdater(VipaAccessoryHandlerChain accessory, CommandFactory fileManager) {
        this.accessory = accessory;
        this.fileManager = fileManager;
        this.downloader = new FileTransferHandler(fileManager, accessory);
        this.uploader = new FileUploader2(fileManager, accessory);
    }

    /**
     * Updates the config file with the replacements provided
     */
    public void update(final String configFileName, Map<String, String> replacements, boolean reset, final CompletionListener completionListener) {

        this.fileName = configFileName;
        // For a file named settings.cfg, the upload goes to settings.cfg.tmp and is renamed
        // afterwards.
        this.tempFileName = configFileName + ".tmp";
        this.replacements = replacements;
        this.listener = completionListener;

        // reset is forwarded to the downloader untouched. A download error goes straight to the
        // completion listener, without any handler being added to the chain here.
        downloader.selectAndDownload(fileName, reset, new ResultCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] result) {
                applyUpdate(result);
            }

            @Override
            public void onError(MposError error) {
                completionListener.onFailure(error);
            }
        });
    }

    private void applyUpdate(final byte[] result) {
        // The callback captures the downloaded bytes, so they can be checked once the accessory
        // returns its hash of the same file.
        final FileHexReadHandler fileHashReader = this.fileManager.createFileHexReadHandler(fileName, new ResultListener<String>() {
            @Override
            public void onSuccess(VipaCommandModule source, String hash) {
                // The handler is removed before the next step begins, so the chain no longer holds
                // it during validation and upload.
                accessory.removeHandler(source);
                validateAndUpload(hash, result);
            }

            @Override
            public void onFailure(VipaCommandModule source, MposError error) {
                accessory.removeHandler(source);
                listener.onFailure(error);
            }
        });
        this.accessory.addOneShotHandler(fileHashReader);
    }

    private void validateAndUpload(final String hash, final byte[] configFileContent) {
        String hashHex = HashedBytes.fromRawBytes(configFileContent).digestHex();
        // The check is an exact, case-sensitive string match, so both sides must use the same hex
        // formatting. On a mismatch nothing is uploaded and ACCESSORY_ERROR is reported.
        if (hashHex.equals(hash)) {
            String fileAsString = EnDecodeHelper.fromAscii(configFileContent);
            final String updatedFile = KeyValueTextEditor.of(fileAsString).withReplacements(this.replacements).apply();
            byte[] data = EnDecodeHelper.toAscii(updatedFile);

            final AccessoryFile newConfigFile = new AccessoryFile(this.tempFileName, data);

            // The new content goes to a temporary file first, which is then renamed to the config file
            this.uploader.upload(newConfigFile, false, new OperationListener() {
                @Override
                public void onSuccess(VipaCommandModule message) {
                    // The rename starts only after a successful upload, so the original file is
                    // left in place if the upload fails.
                    renameFile(tempFileName, fileName);
                }

                @Override
                public void onFailure(VipaCommandModule message, MposError error) {
                    // FileUploader2 has already removed the upload handler before calling this, so
                    // only the completion listener needs notifying.
                    listener.onFailure(error);
                }
            });
        } else {
            final String errorMessage = "Updating configuration file failed. Configuration file hash data are incorrect.";
            Log.i("VipaConfigurationParameterUpdater", errorMessage);
            listener.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, errorMessage));
        }
    }

    private void renameFile(String from, String to) {
        final String s = "Renaming file from %s to %s";
        String.format(s, from, to);
        // This listener removes the rename handler from the chain before informing the completion
        // listener. Its success branch is the only path to onSuccess.
        final VipaRenameFileHandler vipaRenameFileHandler = this.fileManager.createRenameFileHandler(from, to, new OperationListener() {
            @Override
            public void onSuccess(VipaCommandModule message) {
                VipaConfigurationUpdater.this.accessory.removeHandler(message);
                VipaConfigurationUpdater.this.listener.onSuccess();
            }

            @Override
            public void onFailure(VipaCommandModule message, MposError error) {
                final String s = "File renaming failed.";
                Log.i("VipaConfigurationParameterUpdater", s);
                VipaConfigurationUpdater.this.accessory.removeHandler(message);
                VipaConfigurationUpdater.this.listener.onFailure(error);
            }
        });
        accessory.addOneShotHandler(vipaRenameFileHandler);
    }

    /**
     * Receives the single final outcome of update: onSuccess after the rename, or onFailure from
     * whichever step failed first.
     */
    public interface CompletionListener {
        void onSuccess();

        void onFailure(MposError error);
    }
}
