/*
 * Handler that, once started, sends a status request frame to the Miura accessory and then reacts
 * only to an abort-type response. It reports success to its listener when that response carries
 * the OK status code and an accessory error otherwise. Other response types never reach
 * processResponse through matching, and if one does, it falls outside the instanceof check and is
 * ignored.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.GetStatusCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.shared.errors.DefaultMposError;

/**
 * {@link AbortCommandHandler} is used to handle {@link MiuraResponseAbort}
 * <p/>
 * Simply send a status command.
 */
public final class AbortCommandHandler extends AbstractMiuraHandler {

    public AbortCommandHandler(MiuraPaymentAccessory accessory, ResultListener listener) {
        super(accessory, listener);
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraResponseAbort.class};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        if (response instanceof MiuraResponseAbort) {
            //if isOkResponse -> we received an abort
            if (isOkResponse(response)) {
                // The listener may be null, in which case the result is dropped without notice.
                if (listener != null) {
                    listener.onSuccess(this);
                }
            } else {
                // A non-OK status routes through the base class, which builds an ACCESSORY_ERROR
                // and calls onError below.
                failWithAccessoryError();
            }
        }
    }

    /**
     * When we are told to abort a current transaction
     */
    @Override
    public final void start() {
        // The frame sent is a status request rather than an abort command; the handler finishes
        // only when an abort-type response arrives and passes the status check in processResponse.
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
