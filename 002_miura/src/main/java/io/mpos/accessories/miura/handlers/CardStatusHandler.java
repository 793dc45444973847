package io.mpos.accessories.miura.handlers;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardEventListener;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

public class CardStatusHandler extends AbstractMiuraChainHandler {

    // set by start(): the next card status message answers the command sent there
    private boolean awaitingResponse;
    private final CardEventListener listener3;

    public CardStatusHandler(MiuraPaymentAccessory accessory, CardEventListener listener) {
        super(accessory, null);
        this.listener3 = listener;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraResponseCardStatus.class};
    }

    @Override
    public void start() {
        awaitingResponse = true;
        CommandBlockFrame commandFrame = new SetModeCommand((byte) 0x19).toFrame();
        accessory.sendData(commandFrame.serialize());
    }

    @Override
    public void abort() {
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged wrapped = (MiuraUnsolicitedCardStatusChanged) response;
            if (awaitingResponse) {
                awaitingResponse = false;
                if (hasSwCode16(response)) {
                    if (listener3 != null) {
                        listener3.onCardStatusResponse(CardStatusHandler.this, AccessoryCardEvent.UNKNOWN);
                    }
                } else {
                    fail();
                }
            } else {
                if (!hasSwCode16(response)) {
                    Log.t("MiuraCardStatusUnsolicitedChainHandler", "CardStatusUnsolicited received illegal message: ", response.serialize());
                }

                AccessoryCardEvent state = AccessoryCardEvent.UNKNOWN;
                if (wrapped.isCardInserted()) {
                    state = AccessoryCardEvent.INSERTED;
                } else if (wrapped.isCardSwiped()) {
                    state = AccessoryCardEvent.SWIPED;
                } else if (!wrapped.isCardInserted()) {
                    state = AccessoryCardEvent.REMOVED;
                }

                // call our callback
                if (listener3 != null) {
                    listener3.onCardStatusUnsolicited(CardStatusHandler.this, state);
                }
            }
        } else if (response instanceof MiuraResponseCardStatus) {
            awaitingResponse = false;
            if (hasSwCode16(response)) {
                if (listener3 != null) {
                    listener3.onCardStatusResponse(CardStatusHandler.this, AccessoryCardEvent.UNKNOWN);
                }
            } else {
                fail();
            }
        }
    }

    @Override
    public void onError(DefaultMposError error) {
        if (listener3 != null) {
            listener3.onError(CardStatusHandler.this, error);
        }
    }

}
