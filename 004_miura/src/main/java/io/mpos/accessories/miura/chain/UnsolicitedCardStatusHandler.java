package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;

/**
 * {@link UnsolicitedCardStatusHandler} is used when expecting card insertion/removal.
 * <p/>
 * As such, can listen to BOTH an unsolicited CARD_STATUS_CHANGED command AND an UNSOLICITED_KEY_PRESS command. Neither of which are triggered by the app directly (unsolicited responses from the terminal).
 * <p/>
 * Succeeds once a card status change reports no card present.
 */
public final class UnsolicitedCardStatusHandler extends AbstractMiuraHandler {

    public UnsolicitedCardStatusHandler(MiuraPaymentAccessory accessory, ResultListener listener) {
        super(accessory, listener);
    }

    /**
     * Nothing to send, because the terminal pushes these messages on its own; the handler only
     * waits.
     */
    @Override
    public final void start() {
    }

    @Override
    public final Class[] getResponseClasses() {
        // Key presses match this handler, but processResponse takes no action on them.
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public final void processResponse(final MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            final MiuraUnsolicitedCardStatusChanged cardStatus = (MiuraUnsolicitedCardStatusChanged) response;
            // A non-OK status report fails the step, even if it would show the card removed.
            if (!isOkResponse(response)) {
                failWithAccessoryError();
                return;
            }

            final boolean cardAbsent = !cardStatus.isCardPresent();

            // Card insertion reports are ignored; the handler keeps waiting until a report says no
            // card is present.
            if (cardAbsent && listener != null) {
                listener.onSuccess(this);
            }
        }
    }

    @Override
    protected final void onError(final DefaultMposError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }
}
