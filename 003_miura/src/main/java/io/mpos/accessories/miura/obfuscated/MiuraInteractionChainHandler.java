/*
 * Turns key presses on the accessory into YES or CANCEL results for an interaction listener.
 * sendRequest sends nothing, so the handler only reacts to unsolicited key-pressed messages. Key
 * code 13 gives YES, 27 gives CANCEL, and any other key is dropped without notifying anyone;
 * failed messages go to notifyError.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.InteractionResult;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraInteractionChainHandler extends MiuraResponseHandler {

    /**
     * Results and errors are both delivered through this field, since the base constructor
     * receives only the accessory.
     */
    private AccessoryInteractionListener listener;

    public MiuraInteractionChainHandler(final MiuraPaymentAccessory accessory, final AccessoryInteractionListener listener) {
        super(accessory);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedKeyPressed) {
            if (!isSuccessful(response)) {
                notifyError();
                return;
            }

            final MiuraUnsolicitedKeyPressed key = (MiuraUnsolicitedKeyPressed) response;
            InteractionResult responseResult = InteractionResult.UNKNOWN;
            switch (key.getKeyCode()) {
                case 13:
                    responseResult = InteractionResult.YES;
                    break;
                case 27:
                    responseResult = InteractionResult.CANCEL;
                    break;
            }

            // UNKNOWN is never passed on; for example, key code 50 ends here and the listener
            // hears nothing.
            if (responseResult == InteractionResult.UNKNOWN) {
                return;
            }
            final InteractionResult result = responseResult;
            if (listener != null) {
                listener.onInteractionResult(MiuraInteractionChainHandler.this, result);
            }
        }
    }

    @Override
    public void sendRequest() {
        // Does nothing.
    }

    @Override
    protected void onError(final DefaultMposError mposError) {
        if (listener != null) {
            listener.onError(this, mposError);
        }
    }
}
