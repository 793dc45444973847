/*
 * Answers a one-off card-status query and then reports card insertion, swipe and removal from
 * messages the reader sends on its own. start sets awaitingCardStatus and sends SetModeCommand
 * with 25. The first unsolicited card-status message or MiuraResponseCardStatus after that clears
 * the flag and yields onCardStatusResult with UNKNOWN. Later unsolicited card-status messages
 * become INSERTED, SWIPED or REMOVED and go to onCardEvent.
 */
package io.mpos.accessories.miura.chains.unsolicited;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chains.listener.CardEventListener;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.command.SetModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class CardStatusChainHandler extends AbstractMiuraChainHandler {

    /**
     * Hides the base class's listener, which is null here; notifyError reports to this field.
     */
    private final CardEventListener listener;

    /**
     * True from start until the first reply. It decides whether an unsolicited status counts as
     * the query's answer or as a card event.
     */
    private boolean awaitingCardStatus = false;

    public CardStatusChainHandler(MiuraPaymentAccessory accessory, CardEventListener cardEventListener) {
        super(accessory, null);
        this.listener = cardEventListener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraResponseCardStatus.class};
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {

            MiuraUnsolicitedCardStatusChanged wrapped = (MiuraUnsolicitedCardStatusChanged) response;

            if (awaitingCardStatus == true) {
                // Cleared before the acknowledgement check, so even a failed answer makes the next
                // message count as an event.
                awaitingCardStatus = false;
                if (!isAcknowledged(response)) {
                    fail();
                    return;
                }

                if (this.listener != null) {
                    this.listener.onCardStatusResult(CardStatusChainHandler.this, AccessoryCardEvent.UNKNOWN);
                }

                return;
            }

            // Outside the query, an unacknowledged message is only logged, then still mapped and
            // reported.
            if (!isAcknowledged(response)) {
                Log.t("MiuraCardStatusUnsolicitedChainHandler", "CardStatusUnsolicited received illegal message: ", response.serialize());
            }

            AccessoryCardEvent cardEvent = AccessoryCardEvent.UNKNOWN;
            // Presence is checked first: a message with both flags set gives INSERTED, and one
            // with no card and no swipe gives REMOVED.
            if (wrapped.isCardPresent()) {
                cardEvent = AccessoryCardEvent.INSERTED;
            } else if (wrapped.isSwiped()) {
                cardEvent = AccessoryCardEvent.SWIPED;
            } else if (!wrapped.isCardPresent()) {
                cardEvent = AccessoryCardEvent.REMOVED;
            }

            if (this.listener != null) {
                this.listener.onCardEvent(CardStatusChainHandler.this, cardEvent);
            }
        } else if (response instanceof MiuraResponseCardStatus) {

            // Clearing here means a later unsolicited status is treated as a card event.
            awaitingCardStatus = false;

            if (!isAcknowledged(response)) {
                fail();
                return;
            }

            if (this.listener != null) {
                this.listener.onCardStatusResult(CardStatusChainHandler.this, AccessoryCardEvent.UNKNOWN);
            }
        }
    }

    @Override
    public void start() {
        awaitingCardStatus = true;
        // The mode byte is passed unchanged, and replies come back through processResponse.
        MiuraMessage message = (new SetModeCommand((byte) 25)).toMessage();
        accessory.sendData(message.serialize());
    }

    @Override
    public void abort() {

    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void notifyError(DefaultMposError error) {
        if (this.listener != null) {
            this.listener.onError(this, error);
        }
    }
}
