/*
 * Uploads a file to the accessory by asking the command factory for an upload handler and
 * registering it as a one-shot handler on the accessory's handler chain. The handler reports back
 * through a wrapping listener. That listener first removes the handler from the chain and then
 * forwards the result to the caller's listener, so callers never deregister it themselves.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AccessoryFile;

public final class FileUploader2 {

    public FileUploader2(CommandFactory fileManager, VipaAccessoryHandlerChain accessory) {
        this.fileManager = fileManager;
        this.accessory = accessory;
    }

    private final CommandFactory fileManager;
    private final VipaAccessoryHandlerChain accessory;

    /**
     * Upload a file to the accessory
     *
     * @param file - the accessory file to upload
     */
    public void upload(final AccessoryFile file, boolean suspendAfter, final OperationListener listener) {
        String.format("Now attempting to upload %s.", file.getFilename());

        // suspendAfter is only forwarded to the factory, since this class does not interpret it.
        final FileUploadHandler fileUploadHandler = this.fileManager.createFileUpload(file, suspendAfter,
                new OperationListener() {
                    @Override
                    public void onSuccess(VipaCommandModule message) {
                        String.format("%s was uploaded successfully.",file.getFilename());

                        // Removing before forwarding means the chain no longer holds this handler
                        // when the caller reacts, for example by registering its next command.
                        accessory.removeHandler(message);

                        listener.onSuccess(message);
                    }

                    @Override
                    public void onFailure(VipaCommandModule message, MposError error) {
                        Log.e("VipaFileUploader",String.format("%s was NOT uploaded successfully.", file.getFilename()));

                        // The failure path also removes the handler first, so a failed upload
                        // leaves nothing registered on the chain.
                        accessory.removeHandler(message);

                        listener.onFailure(message, error);
                    }
                });

        this.accessory.addOneShotHandler(fileUploadHandler);
    }
}
