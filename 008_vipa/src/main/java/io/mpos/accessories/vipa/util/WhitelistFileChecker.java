package io.mpos.accessories.vipa.util;

import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.obfuscated.CommandFactory;
import io.mpos.accessories.vipa.obfuscated.FileHexReadHandler;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Checks one requirement after another that the whitelisted files of the accessory can be read from the device.
 */
public final class WhitelistFileChecker {

    VipaAccessoryHandlerChain accessory;

    /**
     * Files that are skipped by the check.
     */
    private static final Set<String> EXCLUDED_FILES =
            Collections.singleton("cardapp.cfg");

    private CommandFactory commandFactory;

    public WhitelistFileChecker(VipaAccessoryHandlerChain accessory, CommandFactory commandFactory) {
        this.accessory = accessory;
        this.commandFactory = commandFactory;
    }

    public void checkRequirements(List<WhitelistAccessoryRequirement> requiredFiles, SuccessFailureListener cb) {
        Iterator<WhitelistAccessoryRequirement> iterator = requiredFiles.iterator();
        checkNextRequirement(iterator, cb);
    }

    private void checkNextRequirement(Iterator<WhitelistAccessoryRequirement> iterator, SuccessFailureListener cb) {
        while (iterator.hasNext()) {
            WhitelistAccessoryRequirement req = iterator.next();

            if (EXCLUDED_FILES.contains(req.getName())) {
                String excludedFileMessage = "Skipping check (excluded file) for " + req.getName();
                continue;
            }

            String message = "Checking for " + req.getName();
            FileHexReadHandler handler = commandFactory.createStringRequest(req.getName(), new FileHexReadHandler.FileHexReadHandlerCallback() {
                @Override
                public void onFileHexReadSuccess(String hexChecksum) {
                    // only the existence of the file is checked, the checksum is not compared
                    checkNextRequirement(iterator, cb);
                }

                @Override
                public void onFileHexReadFailure(String error) {
                    cb.onFailure("Failed to read requirement from cardApp. " + error);
                }
            });

            accessory.addOneShotHandler(handler);
            return;
        }

        cb.onSuccess(null);
    }
}
