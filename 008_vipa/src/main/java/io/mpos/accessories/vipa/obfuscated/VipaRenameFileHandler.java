/*
 * Renames a file on the terminal by sending a CombinedStringCommand built from the old and new
 * names, and reports the outcome to an OperationListener. A reply is judged by its success flag,
 * and a failed reply is mapped through SwErrorFactory. An error status that reaches handleError is
 * reported with a fixed message that names only the new file name.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Arrays;
import java.util.Collection;

public final class VipaRenameFileHandler implements VipaCommandModule {
    private final VipaAccessoryIo terminal;
    private String oldFileName;
    private final String newFileName;
    private final OperationListener callback;

    public VipaRenameFileHandler(VipaAccessoryIo terminal, String oldFileName, String newFileName, OperationListener callback) {
        this.terminal = terminal;
        this.oldFileName = oldFileName;
        this.newFileName = newFileName;
        this.callback = callback;
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new SolicitedEmptyMessage());
    }

    @Override
    public void start() {
        terminal.send(new CombinedStringCommand(oldFileName, newFileName));
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        // A reply can match the expected empty message and still carry a failing status, so
        // isSuccess is checked before success is reported.
        if (response.isSuccess()){
            callback.onSuccess(this);
        }
        else{
            callback.onFailure(this, SwErrorFactory.fromStatusWord(response));
        }
    }

    @Override
    public void handleError(VipaResponse response) {
        String message = String.format("Renaming file to '%s' failed.", newFileName);
        callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, message));
    }

    @Override
    public void onFailure(MposError error) {
        callback.onFailure(this, error);
    }
}
