/*
 * Turns unsolicited key presses from the accessory into interaction results for an
 * InteractionListener. Nothing is sent on start, so the operation only reacts to key events. Enter
 * becomes YES and cancel becomes CANCEL. A non-OK event fails through failWithAccessoryError, and
 * its error reaches onFailure via onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.InteractionListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public final class KeyPressOperation extends AbstractMiuraHandler {

    private InteractionListener listener;

    public KeyPressOperation(MiuraPaymentAccessory accessory, InteractionListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[] { MiuraUnsolicitedKeyPressed.class };
    }

    @Override
    public final void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {
            if (isOkResponse(response)) {
                final MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed) response;
                InteractionResult interactionResult = InteractionResult.UNKNOWN;

                // key code 13 is the enter key, 27 the cancel key
                switch (keyPressed.getKeyCode()) {
                    case 13:
                        interactionResult = InteractionResult.YES;
                        break;
                    case 27:
                        interactionResult = InteractionResult.CANCEL;
                        break;
                }

                // Any other key leaves UNKNOWN and is dropped without a callback, so the operation
                // keeps waiting for enter or cancel.
                if (interactionResult == InteractionResult.UNKNOWN) {
                    return;
                }

                if (listener != null) {
                    listener.onInteractionResult(this, interactionResult);
                }
            } else {
                failWithAccessoryError();
            }
        }
    }

    /**
     * Sends no command; results come only from unsolicited key events handled in processResponse.
     */
    @Override
    public final void start() {
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if (listener != null) {
            listener.onFailure(this, error);
        }
    }

}
