/*
 * Wraps a single response handler, fixed at construction, and forwards to it the response classes,
 * responses, start, cancel, abort requests, errors and toString. The wrapper holds no state of its
 * own. Its base listener is null, so every outcome is handled by the wrapped handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Registers a {@link MiuraResponseHandler} (003's handler generation) with the accessory, whose handler registry
 * takes {@link AbstractMiuraHandler}: each call is passed on to the handler's own method.
 */
public final class MiuraResponseHandlerLink extends AbstractMiuraHandler {

    private final MiuraResponseHandler handler;

    public MiuraResponseHandlerLink(MiuraResponseHandler handler) {
        // Reads the handler's accessory field, so a null handler fails at construction.
        super(handler.accessory, null);
        this.handler = handler;
    }

    public boolean links(MiuraResponseHandler handler) {
        // Compares by identity, so only the exact instance wrapped here matches.
        return this.handler == handler;
    }

    @Override
    public Class[] getResponseClasses() {
        return handler.getResponseClasses();
    }

    @Override
    public void processResponse(MiuraResponse response) {
        handler.handleResponse(response);
    }

    @Override
    public void start() {
        handler.sendRequest();
    }

    @Override
    public void cancel() {
        handler.abort();
    }

    @Override
    public boolean prepareAbort() {
        // Passes on the wrapped handler's answer on whether an abort may proceed.
        return handler.requestAbort();
    }

    @Override
    protected void onError(DefaultMposError error) {
        handler.onError(error);
    }

    @Override
    public String toString() {
        return handler.toString();
    }
}
