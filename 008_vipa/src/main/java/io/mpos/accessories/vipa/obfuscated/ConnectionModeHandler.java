/*
 * Changes the terminal's connection configuration with one fire-and-forget command. start sends
 * the command and reports success to the listener at once, without waiting for a reply.
 * getResponseTypes is empty, so no successful response is matched to this handler. Only an error
 * routed to it by the chain produces a failure, and that failure's message carries the two status
 * bytes in hex.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.helper.ByteHelper;

import java.util.Collection;
import java.util.Collections;

public final class ConnectionModeHandler implements VipaCommandModule {
    private VipaAccessoryIo accessoryIo;
    private OperationListener callback;

    /**
     * Creates a new instance.
     *
     * @param accessoryIo Vipa accessory IO for sending out commands.
     * @param callback Callback for the callback of results.
     */
    public ConnectionModeHandler(VipaAccessoryIo accessoryIo, OperationListener callback) {
        this.accessoryIo = accessoryIo;
        this.callback = callback;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.emptyList();
    }

    @Override
    public final void start() {
        this.accessoryIo.send(new ConfigureCommand(true));
        this.callback.onSuccess(this);
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
    }

    @Override
    public final void handleError(VipaResponse response) {
        // The hex forms of the two status bytes are joined with no separator between them.
        this.callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(response.getSw1()) + ByteHelper.toHexString(response.getSw2())));
    }

    @Override
    public final void onFailure(MposError error) {
    }
}
