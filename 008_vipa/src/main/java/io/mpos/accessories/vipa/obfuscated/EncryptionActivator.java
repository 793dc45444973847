package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AccessoryFile;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files to the terminal one after the other: the key files that activate the encryption, and the
 * configuration, software and firmware files of a whitelist, which the terminal installs itself.
 */
public final class EncryptionActivator {

    private final FileUploader uploader;

    public EncryptionActivator(VipaAccessoryHandlerChain handlerChain, FileUploader uploader, CommandFactory commandFactory) {
        this.uploader = uploader;
    }

    public void uploadKeyFiles(List<AccessoryFile> keyFiles, SuccessFailureListener listener) {
        uploader.upload(true, keyFiles, listener);
    }

    /**
     * Uploads the requirements' files; the listener's success tells whether any file was uploaded.
     */
    public void uploadFiles(List<WhitelistAccessoryRequirement> requirements, final SuccessFailureListener listener) {
        final List<AccessoryFile> files = new ArrayList<>();
        for (WhitelistAccessoryRequirement requirement : requirements) {
            files.add(new AccessoryFile(requirement.getName(), requirement.getData()));
        }
        uploader.upload(true, files, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                listener.onSuccess(!files.isEmpty());
            }

            @Override
            public void onFailure(MposError error) {
                listener.onFailure(error);
            }
        });
    }
}
