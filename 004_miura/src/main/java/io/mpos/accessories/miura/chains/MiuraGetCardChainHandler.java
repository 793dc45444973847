/*
 * Waits for the accessory to report a card or a key press and tells a MagstripeListener what it
 * found. start sends nothing; the handler reacts only to unsolicited card status and key pressed
 * messages. A card status is classified as EMV, ICC or MAGSTRIPE. For magstripe, track data is
 * assembled and the service code and masked account number are parsed from track 2 before
 * onMagstripeRead is called. The escape key reports a user cancel, and abort requests are refused.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.MagstripeListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.provider.CardHelper;

public class MiuraGetCardChainHandler extends AbstractMiuraChainHandler {

    /**
     * Receives card reads, cancellations and errors; when null, they are dropped.
     */
    private final MagstripeListener listener;

    public MiuraGetCardChainHandler(MiuraPaymentAccessory accessory, MagstripeListener listener) {
        super(accessory, null);
        this.listener = listener;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraUnsolicitedKeyPressed.class};
    }

    @Override
    public void start() {
        // nothing to do
    }

    @Override
    public void processResponse(MiuraResponse response) {

        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            Log.t("MiuraGetCardChainHandler", "got card status unsolicited from getCard");
            // An unacknowledged status fails the chain and returns before any card type is
            // reported.
            if (!isAcknowledged(response)) {
                Log.t("MiuraGetCardChainHandler", "getCard received illegal message: ", response.serialize());
                this.fail();
                return;
            }
            MiuraUnsolicitedCardStatusChanged statusMessage = (MiuraUnsolicitedCardStatusChanged) response;
            AbstractCardProcessingModule.CardType cardType = AbstractCardProcessingModule.CardType.UNKNOWN;
            // Order matters: a present chip card takes priority over magstripe data, so a status
            // with both a present card and magstripe tracks is reported as EMV or ICC.
            if (statusMessage.isCardPresent() && statusMessage.isEmvCompatible()) {
                Log.t("MiuraGetCardChainHandler", "case: CardStatus_PresentEMV");
                cardType = AbstractCardProcessingModule.CardType.EMV;

            } else if (statusMessage.isCardPresent() && !statusMessage.isEmvCompatible()) {
                Log.t("MiuraGetCardChainHandler", "case: CardStatus_PresentNonEMV");
                cardType = AbstractCardProcessingModule.CardType.ICC;

            } else if (statusMessage.isMagstripePresent()) {
                Log.t("MiuraGetCardChainHandler", "case: MagstripeStatus_TracksAvailable");
                cardType = AbstractCardProcessingModule.CardType.MAGSTRIPE;

            } else {
                // neither an icc card nor magstripe tracks, nothing to handle
                Log.t("MiuraGetCardChainHandler", "case: card was not magstripe or icc card present");
                // A status with no card and no tracks produces no callback.
                return;
            }

            // Stays null for EMV and ICC, so the listener gets magstripe information only for
            // MAGSTRIPE.
            MagstripeInformation magstripeInformation = null;
            if (cardType == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                Log.t("MiuraGetCardChainHandler", "got magstripe data!!!");
                // Track 1 is left null. Masked track 2, unencrypted track 3, and the SRED data and
                // KSN come from the status message.
                magstripeInformation = new MagstripeInformation(null, statusMessage.getMaskedTrack2(),
                        statusMessage.getUnencryptedTrack3(), statusMessage.getSredData(), statusMessage.getSredKsn());
                final String track2 = magstripeInformation.getMaskedTrack2();
                String serviceCode = CardHelper.parseServiceCodeFromTrack2(track2);
                magstripeInformation.setServiceCode(serviceCode);
                String maskedAccountNumber = CardHelper.parseAccountNumberFromTrack2(track2);
                // The parsed account number goes through CardHelper.maskAccountNumber before it is
                // stored.
                magstripeInformation.setMaskedAccountNumber(CardHelper.maskAccountNumber(maskedAccountNumber));
            }
            // we should be handling something meaningful and may continue
            Log.t("MiuraGetCardChainHandler", "calling custom success block now");
            if (listener != null) {
                listener.onMagstripeRead(this, cardType, magstripeInformation);
            }

        } else if (response instanceof MiuraUnsolicitedKeyPressed) {
            Log.t("MiuraGetCardChainHandler", "got key pressed from getCard");
            if (!isAcknowledged(response)) {
                Log.t("MiuraGetCardChainHandler", "getCard received illegal message: ", response.serialize());
                this.fail();
            }
            MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed) response;
            // Only key code 0x1B leads to a cancel callback; any other key is ignored.
            if (keyPressed.getKeyCode() == (int) 0x1B) { // ascii escape
                Log.t("MiuraGetCardChainHandler", "got cancel/abort key during wait");
                if (listener != null) {
                    listener.onCancelled(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }
            }
        }
    }

    @Override
    public void notifyError(DefaultMposError defaultMposError) {
        if (listener != null) {
            listener.onError(this, defaultMposError);
        }
    }

    @Override
    public void abort() {
        // abort does nothing in this handler
    }

    @Override
    public boolean requestAbort() {
        return false;
    }

}
