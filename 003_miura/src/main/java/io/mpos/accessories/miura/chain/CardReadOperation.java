/*
 * Waits for unsolicited reader events while a card is presented and reports them to a
 * CardReadListener. start sends a SetParameterCommand frame. After that, card-status and key-press
 * messages, the two types returned by getResponseClasses, are handled in processResponse. A
 * card-status event becomes a card type, is checked against the interfaces the caller allowed, and
 * is passed on with track data when the card was swiped. Key presses become cancel or opt-out
 * notices, and errors from the base class reach the listener through onError.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardReadListener;
import io.mpos.accessories.miura.messages.commands.SetParameterCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.MagstripeInformation;

import java.util.EnumSet;

public final class CardReadOperation extends AbstractMiuraHandler {

    private final CardReadListener listener;
    /**
     * Interfaces the caller allows for this read. A card seen on an interface outside this set
     * produces no callback, and the operation keeps waiting for later events.
     */
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;
    /**
     * Fixed at construction. It decides whether the enter key may end the read.
     */
    private boolean optOutAllowed;

    public CardReadOperation(MiuraPaymentAccessory accessory, CardReadListener listener, EnumSet<AbstractCardProcessingModule.ActiveInterface> allowedInterfaces, boolean optOutAllowed) {
        super(accessory, null);
        this.listener = listener;
        this.activeInterfaces = allowedInterfaces;
        this.optOutAllowed = optOutAllowed;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void processResponse(MiuraResponse message) {
        if (message instanceof MiuraUnsolicitedCardStatusChanged) {
            // A status message that is not ok ends the operation through the accessory-error path,
            // and no card type is worked out from it.
            if (!isOkResponse(message)) {
                message.serialize();
                failWithAccessoryError();
                return;
            }
            MiuraUnsolicitedCardStatusChanged response = (MiuraUnsolicitedCardStatusChanged) message;
            // The checks run in priority order, and a reported chip is handled before any stripe.
            // For example, a chip that is present but not EMV compatible, with ICC allowed, gives
            // CardType.ICC. The same card with only MAGSTRIPE allowed returns without a callback
            // and does not fall through to the stripe check.
            AbstractCardProcessingModule.CardType selectedCardType = AbstractCardProcessingModule.CardType.UNKNOWN;
            if (response.isIccPresent() && response.isEmvCompatible()) {
                if (this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    selectedCardType = AbstractCardProcessingModule.CardType.EMV;
                } else {
                    return;
                }
            } else if (response.isIccPresent() && !response.isEmvCompatible()) {
                if (this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    selectedCardType = AbstractCardProcessingModule.CardType.ICC;
                } else {
                    return;
                }
            } else if (response.isMagstripePresent()) {
                if (this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                    selectedCardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;
                } else {
                    return;
                }
            } else {
                // Neither a chip nor a stripe is reported, so the status change is dropped.
                return;
            }

            // Track and SRED data are gathered only for a swiped card. Chip results reach the
            // listener with null here.
            MagstripeInformation magstripeInformation = null;
            if (selectedCardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                magstripeInformation = new MagstripeInformation(response.getMaskedTrack2());
                magstripeInformation.setRawTrack2(response.getRawTrack2());
                magstripeInformation.setUnencryptedTrack1(response.getUnencryptedTrack1());
                magstripeInformation.setUnencryptedTrack2(response.getUnencryptedTrack2());
                magstripeInformation.setUnencryptedTrack3(response.getUnencryptedTrack3());
                magstripeInformation.setSredData(response.getSredData());
                magstripeInformation.setSredKSN(response.getSredKsn());
            }

            // The listener is optional, and without one the detected card is discarded.
            if (listener != null) {
                listener.onCardRead(CardReadOperation.this, selectedCardType, magstripeInformation);
            }

        } else if (message instanceof MiuraUnsolicitedKeyPressed) {
            if (!isOkResponse(message)) {
                message.serialize();
                failWithAccessoryError();
                return;
            }
            // Key codes other than 27 and 13 fall through with no callback.
            MiuraUnsolicitedKeyPressed keyPress = (MiuraUnsolicitedKeyPressed) message;
            // 27 is the cancel key, 13 the enter key
            if (keyPress.getKeyCode() == 27) {
                if (listener != null) {
                    listener.onCancel(CardReadOperation.this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            } else if (keyPress.getKeyCode() == 13) {
                // When opt-out was not allowed, enter is ignored and the read goes on.
                if (optOutAllowed) {
                    if (listener != null) {
                        listener.onCancel(CardReadOperation.this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void start() {
        // Sets parameter 29 before events are awaited. processResponse acts only on the
        // card-status and key-press events that follow, not on a reply to this command.
        SetParameterCommand request = new SetParameterCommand((byte) 29);
        accessory.sendData(request.toFrame().serialize());
    }

    @Override
    public void onError(DefaultMposError error) {
        // Failures go to onFailure. With no listener the error is dropped.
        if (listener != null) {
            listener.onFailure(CardReadOperation.this, error);
        }
    }
}
