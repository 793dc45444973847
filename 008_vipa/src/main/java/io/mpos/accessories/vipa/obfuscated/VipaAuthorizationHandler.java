/*
 * Sends one LogLevelCommand to the terminal, carrying the level given at construction, and reports
 * failures to an OperationListener with this handler as the source. start is the only step that
 * talks to the terminal. An error status word and a transport failure both reach the same listener
 * as failures.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Collection;
import java.util.Collections;

public final class VipaAuthorizationHandler implements VipaCommandModule {
    private VipaAccessoryIo terminal;
    private OperationListener callback;
    private LogLevelCommand.LogLevel transactionType;

    public VipaAuthorizationHandler(VipaAccessoryIo vipaAccessoryIo, LogLevelCommand.LogLevel logLevel, OperationListener callback){
        this.terminal = vipaAccessoryIo;
        transactionType = logLevel;
        this.callback = callback;
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.emptyList();
    }

    @Override
    public void start() {
        terminal.send(new LogLevelCommand(transactionType));
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        return;
    }

    @Override
    public void handleError(VipaResponse response) {
        // SW1 and SW2 are written as hex one after the other after the prefix, so the listener
        // sees both status bytes in a single string.
        callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
    }

    @Override
    public void onFailure(MposError error) {
        callback.onFailure(this, error);
    }
}
