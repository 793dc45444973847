/*
 * Waits for key presses on the reader and turns them into an InteractionResult for a
 * KeyPressCallback. Nothing is sent, because sendRequest is empty. Unsolicited
 * MiuraUnsolicitedKeyPressed messages arrive in handleMessage, which maps the cancel key to CANCEL
 * and the enter key to YES.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.callbacks.KeyPressCallback;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public final class KeyPressOperation extends ChainHandler {

    private KeyPressCallback listener;

    public KeyPressOperation(MiuraPaymentAccessory accessory, KeyPressCallback listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getMessageTypes() {
        return new Class[]{MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void handleMessage(MiuraResponse message) {
        if (message instanceof MiuraUnsolicitedKeyPressed) {
            // An unexpected message goes to handleUnexpectedMessage, and no result is reported.
            if (!isExpectedMessage(message)) {
                handleUnexpectedMessage();
                return;
            }
            MiuraUnsolicitedKeyPressed response = (MiuraUnsolicitedKeyPressed) message;
            InteractionResult result = InteractionResult.UNKNOWN;
            switch (response.getKeyCode()) {
                case 27: // cancel key
                    result = InteractionResult.CANCEL;
                    break;
                case 13: // enter key
                    result = InteractionResult.YES;
                    break;

                // Ignore any other keys
            }
            // UNKNOWN marks a key outside the two handled codes. Such presses are dropped, and the
            // operation stays ready for the next one.
            if (result == InteractionResult.UNKNOWN) {
                return;
            }

            if (listener != null) {
                listener.onResult(KeyPressOperation.this, result);
            }
        }
    }

    @Override
    public void sendRequest() {
        //we wait for input here, no request needed.
    }

    @Override
    protected void handleError(DefaultMposError error) {
        // Errors go to onError when a callback is set.
        if (listener != null) listener.onError(KeyPressOperation.this, error);
    }
}
