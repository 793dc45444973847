/*
 * Runs a one-step chain: start sends one serialized command to the accessory, and processResponse
 * waits for a response that MiuraResponseAbort can wrap. An acknowledged response completes the
 * chain through the listener; any other wrapped response goes through fail, which reports a
 * generic accessory error.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.command.FirmwareInfoCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Sends out an abort command and waits for the response.
 */
public class AbortChainHandler extends AbstractMiuraChainHandler {

    public AbortChainHandler(MiuraPaymentAccessory accessory, ChainCompletionListener listener) {
        super(accessory, listener);
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraResponseAbort.class};
    }

    @Override
    public void processResponse(MiuraResponse response) {
        // Responses of other types are ignored, so the chain stays open until a matching one
        // arrives.
        if (response instanceof MiuraResponseAbort) {

            if (isAcknowledged(response)) {

                if (listener != null) {
                    listener.onChainCompleted(this);
                }

            } else {
                fail();
            }

        }
    }

    @Override
    public void start() {
        sendAbortCommand();
    }

    @Override
    protected void notifyError(DefaultMposError error) {
        // The listener is optional; without one, the error is not reported anywhere.
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    private void sendAbortCommand() {
        MiuraMessage message = new FirmwareInfoCommand().toMessage();
        accessory.sendData(message.serialize());
    }

}
