/*
 * Aborts the accessory's current operation. start() sends a GetStatusCommand frame, and the
 * MiuraResponseAbort that comes back is judged in one of two ways, chosen at construction. The
 * simple check requires SW code 16. The strict check compares SW1 and SW2 with a stored byte pair.
 * The outcome goes to the ChainHandlerCallback as onSuccess or onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.GetStatusCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;

public class AbortChainHandler extends AbstractMiuraChainHandler {

    /**
     * The expected SW1 and SW2 values, in that order, used only by the strict check in
     * checkAbortResponse.
     */
    private static final byte[] abortSwBytes = {-97,65};

    /* package */ boolean checkSwBytes;

    public AbortChainHandler(final MiuraPaymentAccessory accessory,
                             final ChainHandlerCallback listener) {
        // The two-argument form selects the simple check, where success depends only on SW code
        // 16.
        this(accessory, false, listener);
    }

    /**
     * checkSwBytes is package-visible, so code in this package can switch the check after
     * construction.
     */
    public AbortChainHandler(final MiuraPaymentAccessory accessory,
                             final boolean checkSwBytes,
                             final ChainHandlerCallback listener) {
        super(accessory, listener);
        this.checkSwBytes = checkSwBytes;
    }

    @Override
    public Class[] handledMessages() {
        Class[] handledClasses = {
                MiuraResponseAbort.class,
        };
        return handledClasses;
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // process() passes null when the response cannot be wrapped as MiuraResponseAbort; the
        // instanceof test filters out that case as well as other types.
        if (response instanceof MiuraResponseAbort) {
            if (checkSwBytes) {
                checkAbortResponse(response);
            } else {
                handleSimpleAbortResponse(response);
            }
        }
    }

    @Override
    public void start() {
        sendAbortRequest();
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    /**
     * The abort request is a plain GetStatusCommand frame; nothing here waits or retries, and the
     * reply arrives later through process().
     */
    private void sendAbortRequest() {
        GetStatusCommand command = new GetStatusCommand();
        CommandBlockFrame frame = command.toFrame();
        accessory.sendData(frame.serialize());
    }

    /*
    Here we check for a SW code and the values of SW1 and SW2.
     */
    private void checkAbortResponse(MiuraResponse miuraResponse) {
        // A response that carries SW code 16 is not examined further, so in strict mode neither
        // onSuccess nor onError fires for it. Only a response with some other SW code is judged by
        // its SW1/SW2 bytes.
        if (!hasSwCode16(miuraResponse)) {
            if ((miuraResponse.getSw1() == abortSwBytes[0]) && (miuraResponse.getSw2() == abortSwBytes[1])) {
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                // The error text includes the response's toString, so the rejected SW bytes appear
                // in the error.
                onError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "received error response for abort: " + miuraResponse.toString()));
            }
        }
    }

    private void handleSimpleAbortResponse(MiuraResponse miuraResponse) {
        // Any other SW code, including a null response, goes through fail(), which reports a
        // generic ACCESSORY_ERROR.
        if (hasSwCode16(miuraResponse)) {
            if(listener != null) {
                listener.onSuccess(this);
            }
        } else {
            fail();
        }
    }
}
