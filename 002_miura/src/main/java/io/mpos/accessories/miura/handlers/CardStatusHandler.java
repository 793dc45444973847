/*
 * Follows card insertion and swipes. start sends a SetModeCommand and marks a reply as expected,
 * and processResponse then sorts card status messages into that reply or into card events. The
 * expected reply may come as either message class: a good one reports onCardEventUnknown with
 * UNKNOWN, and a bad one fails the handler. Later unsolicited messages become INSERTED, SWIPED or
 * REMOVED events for the CardEventListener, and errors go to its onFailure.
 */
package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardEventListener;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class CardStatusHandler extends AbstractMiuraHandler {

    // set by start(): the next card status message answers the command sent there
    private boolean awaitingResponse;
    private final CardEventListener cardEventListener;

    public CardStatusHandler(MiuraPaymentAccessory accessory, CardEventListener listener) {
        // No result callback goes up; all outcomes reach cardEventListener, which may be null.
        super(accessory, null);
        this.cardEventListener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraResponseCardStatus.class};
    }

    @Override
    public void start() {
        // Set before the command is sent, so the flag is already up when the first status message
        // comes back.
        awaitingResponse = true;
        CommandBlockFrame commandFrame = new SetModeCommand((byte) 0x19).toFrame();
        accessory.sendData(commandFrame.serialize());
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean prepareAbort() {
        return false;
    }

    @Override
    public void processResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged wrapped = (MiuraUnsolicitedCardStatusChanged) response;
            // The first unsolicited status after start is taken as the command's answer and
            // consumed, not reported as a card event.
            if (awaitingResponse) {
                awaitingResponse = false;
                if (isOkResponse(response)) {
                    if (cardEventListener != null) {
                        cardEventListener.onCardEventUnknown(AccessoryCardEvent.UNKNOWN);
                    }
                } else {
                    failWithAccessoryError();
                }
            } else {
                // Unlike the answer case, a bad notice here is only logged and is still turned
                // into an event.
                if (!isOkResponse(response)) {
                    Log.t("MiuraCardStatusUnsolicitedChainHandler", "CardStatusUnsolicited received illegal message: ", response.serialize());
                }

                AccessoryCardEvent state = AccessoryCardEvent.UNKNOWN;
                // Inserted wins over swiped. A message with neither flag set gives REMOVED, since
                // the last test is reached only when isCardInserted is already false.
                if (wrapped.isCardInserted()) {
                    state = AccessoryCardEvent.INSERTED;
                } else if (wrapped.isSwiped()) {
                    state = AccessoryCardEvent.SWIPED;
                } else if (!wrapped.isCardInserted()) {
                    state = AccessoryCardEvent.REMOVED;
                }

                // call our callback
                if (cardEventListener != null) {
                    cardEventListener.onCardEvent(state);
                }
            }
        } else if (response instanceof MiuraResponseCardStatus) {
            // Cleared whatever the outcome, so any later unsolicited status is treated as a card
            // event.
            awaitingResponse = false;
            if (isOkResponse(response)) {
                if (cardEventListener != null) {
                    cardEventListener.onCardEventUnknown(AccessoryCardEvent.UNKNOWN);
                }
            } else {
                failWithAccessoryError();
            }
        }
    }

    @Override
    public void onError(DefaultMposError error) {
        if (cardEventListener != null) {
            cardEventListener.onFailure(CardStatusHandler.this, error);
        }
    }

}
