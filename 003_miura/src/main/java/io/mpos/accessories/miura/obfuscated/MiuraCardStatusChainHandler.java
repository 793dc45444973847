/*
 * Watches unsolicited card-status and key-press messages from the Miura reader without sending any
 * request of its own. A card-status message reporting no card present completes the handler
 * through its CompletionListener. A key press with code 27 asks the CancelListener to cancel with
 * USER_CANCELED. An unsuccessful message of either kind becomes an error instead.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;

public final class MiuraCardStatusChainHandler extends MiuraResponseHandler {

    private CancelListener cancelTarget;

    public MiuraCardStatusChainHandler(MiuraPaymentAccessory accessory, CompletionListener action, CancelListener cancelTarget) {
        super(accessory, action);
        this.cancelTarget = cancelTarget;
    }

    /**
     * Sends nothing, because the handler only reacts to messages the reader pushes unprompted.
     */
    @Override
    public final void sendRequest() {

    }

    @Override
    public final Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void handleResponse(MiuraResponse response) {
        // Success is checked before the type, so an unsuccessful message never triggers completion
        // or cancellation.
        if(!this.isSuccessful(response)) {
            this.notifyError();
        } else {
            MiuraUnsolicitedCardStatusChanged card;
            if(response instanceof MiuraUnsolicitedCardStatusChanged) {
                card = (MiuraUnsolicitedCardStatusChanged)response;
                // A status change that still shows a card present is ignored; only card removal
                // completes.
                if(!card.isCardPresent() && this.listener != null) {
                    this.listener.onCompleted(this);
                }
            } else {
                MiuraUnsolicitedKeyPressed pressed;
                if(response instanceof MiuraUnsolicitedKeyPressed && (pressed = (MiuraUnsolicitedKeyPressed)response).getKeyCode() == 27 && this.cancelTarget != null) {
                    this.cancelTarget.cancel(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            }

        }
    }

    @Override
    protected final void onError(DefaultMposError error) {
        if(this.listener != null) {
            this.listener.onError(this, error);
        }
    }
}
