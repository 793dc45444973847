/*
 * Watches unsolicited accessory messages and reports the card being removed. Card-status-changed
 * and key-pressed messages are both accepted, but only card-status-changed ones are acted on.
 * Without SW code 16 they fail with ACCESSORY_ERROR; with it, they call onSuccess only when the
 * card is not inserted. start() sends nothing, since these messages arrive unasked.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.callbacks.EmptyListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;

public class UnsolicitedChainHandler extends AbstractMiuraChainHandler {

    public UnsolicitedChainHandler(final MiuraPaymentAccessory accessory,
                                   final ChainHandlerCallback listener,
                                   EmptyListener emptyListener) {
        super(accessory, listener);
    }

    @Override
    public void start() {
        // do nothing
    }

    @Override
    public Class[] handledMessages() {
        Class[] handledClasses = {
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraUnsolicitedKeyPressed.class
        };
        return handledClasses;
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        // Key-pressed messages pass accepts() but trigger no callback here.
        if(response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged res = (MiuraUnsolicitedCardStatusChanged)response;
            final boolean hasSwCode16 = this.hasSwCode16(response);
            if(!hasSwCode16) {
                // error
                this.fail();
                return;
            }
            // no error
            if(!res.isCardInserted()) {
                // only consider "card removed"
                if(listener != null) {
                    listener.onSuccess(this);
                }
            }
        }
    }

    @Override
    protected void onError(DefaultMposError error) {
        if(listener != null) {
            listener.onError(this, error);
        }
    }
}
