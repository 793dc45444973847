/*
 * Listens for card insertion, card swipe and key-press events from the accessory and reports them
 * to a card-processing listener. sendRequest puts the accessory into a mode given by one byte, and
 * results then arrive as unsolicited card-status and key-pressed messages. Card events are classed
 * as EMV, ICC or magstripe and are dropped when the matching interface is not in activeInterfaces;
 * magstripe events also carry track and SRED data. Key events become a user cancel or, when
 * opt-out is enabled, a user opt-out.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.MagstripeInformation;

import java.util.EnumSet;

public final class MiuraCardStatusChainHandler2 extends MiuraResponseHandler {

    /**
     * The interfaces the caller allows; ICC covers both EMV-compatible and non-EMV chip cards.
     */
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;

    /**
     * Only when this is true does key code 13 produce an opt-out; otherwise that key is ignored.
     */
    private boolean optOutEnabled;

    private final CardProcessingListener listener;

    public MiuraCardStatusChainHandler2(final MiuraPaymentAccessory accessory, final CardProcessingListener listener, final EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces, final boolean optOutEnabled) {
        super(accessory);
        this.listener = listener;
        this.activeInterfaces = activeInterfaces;
        this.optOutEnabled = optOutEnabled;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void sendRequest() {
        // No reply to this command is handled; only the unsolicited messages listed in
        // getResponseClasses are processed.
        final MiuraCommand command = new MiuraSetModeCommand((byte) 0x1D);
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    public void handleResponse(final MiuraResponse response) {
        if (response instanceof MiuraUnsolicitedCardStatusChanged) {

            if (!isSuccessful(response)) {
                response.serialize();
                notifyError();
                return;
            }

            final MiuraUnsolicitedCardStatusChanged cardResponse = (MiuraUnsolicitedCardStatusChanged) response;

            AbstractCardProcessingModule.CardType responseCardType = AbstractCardProcessingModule.CardType.UNKNOWN;
            // Chip checks come first, so the magstripe branch is reached only when no card is
            // reported present. For example, isCardPresent true with isEmvCompatible false gives
            // ICC, even if magstripe data is also present.
            if (cardResponse.isCardPresent() && cardResponse.isEmvCompatible()) {
                // A card on a disallowed interface is dropped silently, and the listener hears
                // nothing about it.
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    return;
                }
                responseCardType = AbstractCardProcessingModule.CardType.EMV;
            } else if (cardResponse.isCardPresent() && !cardResponse.isEmvCompatible()) {
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    return;
                }
                responseCardType = AbstractCardProcessingModule.CardType.ICC;
            } else if (cardResponse.isMagstripePresent()) {
                if (!activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                    return;
                }
                responseCardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;
            } else {
                // With neither a card nor a magstripe reported, for example on card removal,
                // nothing is sent to the listener.
                return;
            }

            // Stays null for EMV and ICC cards, so the listener gets null magstripe information in
            // those cases.
            MagstripeInformation magstripeInformation = null;
            if (responseCardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                magstripeInformation = new MagstripeInformation(cardResponse.getMaskedTrack2());
                magstripeInformation.setRawTrack2(cardResponse.getRawTrack2());
                magstripeInformation.setUnencryptedTrack1(cardResponse.getUnencryptedTrack1());
                magstripeInformation.setUnencryptedTrack2(cardResponse.getUnencryptedTrack2());
                magstripeInformation.setUnencryptedTrack3(cardResponse.getUnencryptedTrack3());
                magstripeInformation.setSredData(cardResponse.getSredData());
                magstripeInformation.setSredKSN(cardResponse.getSredKsn());
            }

            if (listener != null) {
                listener.onCardRead(this, responseCardType, magstripeInformation);
            }

        } else if (response instanceof MiuraUnsolicitedKeyPressed) {

            if (!isSuccessful(response)) {
                response.serialize();
                notifyError();
                return;
            }

            final MiuraUnsolicitedKeyPressed keyPressedResponse = (MiuraUnsolicitedKeyPressed) response;
            // Key code 27 cancels whatever optOutEnabled is set to; key code 13 is gated by
            // opt-out, and every other key code is ignored.
            if (keyPressedResponse.getKeyCode() == 27) {
                if (listener != null) {
                    listener.onCancelled(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            } else if (keyPressedResponse.getKeyCode() == 13) {
                if (!optOutEnabled) {
                    return;
                }
                if (listener != null) {
                    listener.onCancelled(this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                }
            }
        }
    }

    @Override
    public void abort() {
    }

    @Override
    public void onError(final DefaultMposError mposError) {
        if (listener != null) {
            listener.onError(this, mposError);
        }
    }
}
