/*
 * Second-stage handler that sends a status request frame and then waits for an abort-type response
 * from the Miura accessory. It reports success or failure to its ResultListener. A strict-mode
 * flag widens what counts as success: besides the OK status code, one specific status word pair is
 * accepted, and any other status fails with a message that embeds the response text. In the
 * default mode, only the OK status succeeds.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.GetStatusCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

/**
 * {@link AbortResponseHandler} is a second stage handler used specifically after we send an abort to the terminal.
 * <p>
 * Once we get an abort response, flow continues.
 */
public final class AbortResponseHandler extends AbstractMiuraHandler {

    /**
     * Chosen at construction and never changed afterwards; it selects the strict or the lenient
     * branch of processResponse.
     */
    private boolean strictMode;
    /**
     * Status word pair accepted as a successful abort in strict mode even when the OK code is
     * absent; element 0 is compared with sw1 and element 1 with sw2.
     */
    private static final byte[] expectedAbortStatus = new byte[]{(byte) 0x9F, (byte) 0x41};

    public AbortResponseHandler(final MiuraPaymentAccessory accessory, final ResultListener listener) {
        // The short constructor selects the lenient mode.
        this(accessory, false, listener);
    }

    public AbortResponseHandler(final MiuraPaymentAccessory accessory, final boolean strictMode, final ResultListener listener) {
        super(accessory, listener);
        this.strictMode = strictMode;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseAbort.class};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseAbort) {
            //if isOkResponse -> we received an abort
            if (strictMode) {
                // Strict example: a non-OK response with sw1 0x9F and sw2 0x41 reaches onSuccess,
                // while sw1 0x9F with sw2 0x00 fails the pair check and calls onError with the
                // response text.
                if (!isOkResponse(response)) {
                    // in strict mode only the expected abort status word counts as success
                    if (response.getSw1() != expectedAbortStatus[0] || response.getSw2() != expectedAbortStatus[1]) {
                        onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "received error response for abort: " + response.toString()));
                        return;
                    } else if (listener != null) {
                        //expected abort response -> success callback
                        listener.onSuccess(this);
                    }
                } else if (listener != null) {
                    listener.onSuccess(this);
                }
            } else if (isOkResponse(response)) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                // In lenient mode, any non-OK status, including the pair accepted by strict mode,
                // ends in a generic ACCESSORY_ERROR.
                failWithAccessoryError();
            }
        }
    }

    @Override
    public final void start() {
        final GetStatusCommand getStatusCommand = new GetStatusCommand();
        final CommandBlockFrame frame = getStatusCommand.toFrame();
        accessory.sendData(frame.serialize());
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }
}
