package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.callbacks.CardReadCallback;
import io.mpos.accessories.miura.messages.request.MiuraRequestCardRead;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.MagstripeInformation;

import java.util.EnumSet;

public final class CardReadOperation extends ChainHandler {

    private final CardReadCallback listener;
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;
    private boolean optOutAllowed;

    public CardReadOperation(MiuraPaymentAccessory accessory, CardReadCallback listener, EnumSet<AbstractCardProcessingModule.ActiveInterface> allowedInterfaces, boolean optOutAllowed) {
        super(accessory, null);
        this.listener = listener;
        this.activeInterfaces = allowedInterfaces;
        this.optOutAllowed = optOutAllowed;
    }

    @Override
    public Class[] getMessageTypes() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void handleMessage(MiuraResponse message) {
        if (message instanceof MiuraUnsolicitedCardStatusChanged) {
            if (!isExpectedMessage(message)) {
                message.serialize();
                handleUnexpectedMessage();
            }
            MiuraUnsolicitedCardStatusChanged response = (MiuraUnsolicitedCardStatusChanged) message;
            AbstractCardProcessingModule.CardType selectedCardType = AbstractCardProcessingModule.CardType.UNKNOWN;
            if (response.isChipPresent() && response.isChipActive()) {
                if (this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    selectedCardType = AbstractCardProcessingModule.CardType.EMV;
                } else {
                    return;
                }
            } else if (response.isChipPresent() && !response.isChipActive()) {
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
                return;
            }

            MagstripeInformation magstripeInformation = null;
            if (selectedCardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                magstripeInformation = new MagstripeInformation(response.getCardholderName());
                magstripeInformation.setRawTrack2(response.getEncryptedData());
                magstripeInformation.setUnencryptedTrack1(response.getTrack1());
                magstripeInformation.setUnencryptedTrack2(response.getTrack2());
                magstripeInformation.setUnencryptedTrack3(response.getTrack3());
                magstripeInformation.setSredData(response.getPan());
                magstripeInformation.setSredKSN(response.getExpiryDate());
            }

            if (listener != null) {
                listener.onCardRead(CardReadOperation.this, selectedCardType, magstripeInformation);
            }

        } else if (message instanceof MiuraUnsolicitedKeyPressed) {
            if (!isExpectedMessage(message)) {
                message.serialize();
                handleUnexpectedMessage();
            }
            MiuraUnsolicitedKeyPressed keyPress = (MiuraUnsolicitedKeyPressed) message;
            // 27 is the cancel key, 13 the enter key
            if (keyPress.getKeyCode() == 27) {
                if (listener != null) {
                    listener.onCancel(CardReadOperation.this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            } else if (keyPress.getKeyCode() == 13) {
                if (optOutAllowed) {
                    if (listener != null) {
                        listener.onCancel(CardReadOperation.this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                    }
                }
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void sendRequest() {
        MiuraRequestCardRead request = new MiuraRequestCardRead((byte) 29);
        accessory.sendData(request.toMessage().serialize());
    }

    @Override
    public void handleError(DefaultMposError error) {
        if (listener != null) {
            listener.onError(CardReadOperation.this, error);
        }
    }
}
