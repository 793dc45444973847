/*
 * Turns key presses on the reader into interaction results. It sends nothing on start() and reacts
 * only to unsolicited key-press messages, reporting the OK key as YES and the cancel key as CANCEL
 * to the listener. Other keys are ignored, and messages that fail hasSwCode16 call fail().
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.KeyPressListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public class KeyPressHandler extends AbstractMiuraChainHandler {

    private KeyPressListener listener;

    public KeyPressHandler(MiuraPaymentAccessory accessory, KeyPressListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[]{
                MiuraUnsolicitedKeyPressed.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse message) {
        if (message instanceof MiuraUnsolicitedKeyPressed) {

            if(!hasSwCode16(message)) {
                fail();
                return;
            }

            MiuraUnsolicitedKeyPressed kpmsg = (MiuraUnsolicitedKeyPressed) message;
            InteractionResult result = InteractionResult.UNKNOWN;
            // Code 13 maps to YES and 27 maps to CANCEL, matching the OK and cancel keys in
            // GetCardHandler. Any other code leaves the result UNKNOWN.
            switch(kpmsg.getKeyCode()) {
                case 13:
                    result = InteractionResult.YES;
                    break;
                case 27:
                    result = InteractionResult.CANCEL;
                    break;
            }

            // UNKNOWN is never forwarded, so the listener only hears about the two keys above.
            if(result == InteractionResult.UNKNOWN) {
                // other keys are ignored
                return;
            }

            notifyResult(result);
        }
    }

    /**
     * No command is sent here; the handler relies on key messages that the reader sends on its
     * own.
     */
    @Override
    public void start() {

    }

    private void notifyResult(InteractionResult result) {
        if(listener != null) {
            listener.onKeyPressed(this, result);
        }
    }

    @Override
    protected void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onKeyPressError(this, error);
        }
    }
}
