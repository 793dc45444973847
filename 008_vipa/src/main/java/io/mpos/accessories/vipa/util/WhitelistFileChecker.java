/*
 * Walks a list of required files on the accessory one at a time, issuing a file read for each and
 * moving on only after the previous read answers. A shared iterator carries the position across
 * asynchronous callbacks, so each step registers just one read handler before returning. The first
 * failed read ends the walk with an accessory error, and reaching the end of the list reports
 * success with a null result.
 */
package io.mpos.accessories.vipa.util;

import io.mpos.accessories.vipa.VipaAccessoryHandlerChain;
import io.mpos.accessories.vipa.obfuscated.CommandFactory;
import io.mpos.accessories.vipa.obfuscated.FileHexReadHandler;
import io.mpos.accessories.vipa.obfuscated.ResultListener;
import io.mpos.accessories.vipa.obfuscated.VipaCommandModule;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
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

    /**
     * requiredFiles must not be null. An empty list reports success at once without touching the
     * accessory.
     */
    public void checkRequirements(List<WhitelistAccessoryRequirement> requiredFiles, SuccessFailureListener cb) {
        Iterator<WhitelistAccessoryRequirement> iterator = requiredFiles.iterator();
        checkNextRequirement(iterator, cb);
    }

    private void checkNextRequirement(Iterator<WhitelistAccessoryRequirement> iterator, SuccessFailureListener cb) {
        while (iterator.hasNext()) {
            WhitelistAccessoryRequirement req = iterator.next();

            // Uses an exact, case-sensitive name match; skipped entries need no read.
            if (EXCLUDED_FILES.contains(req.getName())) {
                String excludedFileMessage = "Skipping check (excluded file) for " + req.getName();
                continue;
            }

            String message = "Checking for " + req.getName();
            FileHexReadHandler handler = commandFactory.createFileHexReadHandler(req.getName(), new ResultListener<String>() {
                @Override
                public void onSuccess(VipaCommandModule source, String hexChecksum) {
                    // Re-enters the loop with the same iterator and continues after this entry.
                    accessory.removeHandler(source);
                    // only the existence of the file is checked, the checksum is not compared
                    checkNextRequirement(iterator, cb);
                }

                @Override
                public void onFailure(VipaCommandModule source, MposError error) {
                    accessory.removeHandler(source);
                    // Remaining entries are not checked, and the read error's info is appended to
                    // the message.
                    cb.onFailure(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Failed to read requirement from cardApp. " + error.getInfo()));
                }
            });

            accessory.addOneShotHandler(handler);
            // Returns without reporting; the handler's callback later resumes or ends the walk.
            return;
        }

        cb.onSuccess(null);
    }
}
