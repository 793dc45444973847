/*
 * Shows the given lines on the accessory screen in one step: start sends a PrintCommand built from
 * them, and processResponse waits for a response that MiuraResponseDisplayText can wrap. An
 * acknowledged reply completes the chain through the listener; an unacknowledged one fails it with
 * a generic accessory error.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.ChainCompletionListener;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.command.PrintCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseDisplayText;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Write something on the accessory screen.
 */
public class DisplayTextChainHandler extends AbstractMiuraChainHandler {

    /**
     * Stored as given and passed to PrintCommand each time start runs.
     */
    private String[] displayLines;

    public DisplayTextChainHandler(MiuraPaymentAccessory accessory, String[] displayLines, ChainCompletionListener listener) {
        super(accessory, listener);
        this.displayLines = displayLines;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseDisplayText.class
        };
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseDisplayText) {

            // The early return keeps a failed chain from also being reported as completed.
            if (!isAcknowledged(response)) {
                fail();
                return;
            }


            if (listener != null) {
                listener.onChainCompleted(this);
            }

        }
    }

    @Override
    public void start() {
        sendDisplayText();
    }

    private void sendDisplayText() {
        MiuraMessage message = new PrintCommand(displayLines, false, false).toMessage();
        accessory.sendData(message.serialize());
    }


    @Override
    protected void notifyError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

}
