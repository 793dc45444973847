/*
 * Waits for a card or a key press on the reader. start() sends a SetModeCommand frame, and after
 * that unsolicited card-status and key-press messages drive handleResponse. A present chip card is
 * reported as EMV or ICC depending on EMV compatibility, and a magstripe swipe is reported as
 * MAGSTRIPE with its track and SRED data. Status messages that show neither are ignored, so the
 * wait continues. The cancel key reports USER_CANCELED, and the OK key reports USER_OPTED_OUT only
 * when opt-out was enabled at construction.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardStatusListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetModeCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.MagstripeInformation;

public class GetCardHandler extends AbstractMiuraChainHandler {

    private final CardStatusListener listener;
    /**
     * Set once at construction; it decides whether the OK key ends card detection or is ignored.
     */
    private boolean optOutEnabled;

    public GetCardHandler(MiuraPaymentAccessory accessory, CardStatusListener listener, boolean optOutEnabled) {
        super(accessory, null);

        this.listener = listener;

        this.optOutEnabled = optOutEnabled;
    }

    @Override
    public Class[] handledMessages() {
        return new Class[] {
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraUnsolicitedKeyPressed.class
        };
    }

    /**
     * The body is empty, so aborting this handler sends no command to the reader.
     */
    @Override
    public void abort() {
    }

    @Override
    public void start() {

        // The mode byte goes to SetModeCommand as it is. The direct reply is not handled here;
        // only the unsolicited messages listed in handledMessages are.
        SetModeCommand smc = new SetModeCommand((byte)0x19);

        CommandBlockFrame command = smc.toFrame();

        accessory.sendData(command.serialize());
    }

    @Override
    public void handleResponse(MiuraResponse message) {
        if (message instanceof MiuraUnsolicitedCardStatusChanged) {

            Log.t("MiuraGetCardChainHandler", "got card status unsolicited from getCard");

            // A malformed status message calls fail() and is not examined any further.
            if(!hasSwCode16(message)) {
                Log.t("MiuraGetCardChainHandler", "getCard received illegal message: ", message.serialize());
                fail();
                return;
            }

            MiuraUnsolicitedCardStatusChanged msg = (MiuraUnsolicitedCardStatusChanged) message;

            // Chip presence is checked before magstripe. A message that reports both a card and
            // magstripe tracks is therefore classified as EMV or ICC, not MAGSTRIPE.
            AbstractCardProcessingModule.CardType type = AbstractCardProcessingModule.CardType.UNKNOWN;

            /**
             * determine cardType
             */
            if(msg.isCardPresent() &&  msg.isEmvCompatible()) {
                Log.t("MiuraGetCardChainHandler", "case: CardStatus_PresentEMV");
                type = AbstractCardProcessingModule.CardType.EMV;
            } else if (msg.isCardPresent() && !msg.isEmvCompatible()) {
                Log.t("MiuraGetCardChainHandler", "case: CardStatus_PresentNonEMV");
                type = AbstractCardProcessingModule.CardType.ICC;
            } else if (msg.isMagstripePresent()) {
                Log.t("MiuraGetCardChainHandler", "case: MagstripeStatus_TracksAvailable");
                type = AbstractCardProcessingModule.CardType.MAGSTRIPE;
            } else {
                // Returning without a callback keeps the handler waiting, and a later status
                // message can still complete detection.
                Log.t("MiuraGetCardChainHandler", "case: card was not magstripe or icc card present");
                // not yet done waiting for card
                return;
            }

            /**
             *  see if we have magstripe data to add
             */
            MagstripeInformation info = null;
            // Magstripe information is built only for MAGSTRIPE; chip cards are reported with a
            // null info.
            if (type == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                Log.t("MiuraGetCardChainHandler", "got magstripe data!!!");
                // The masked track 2 creates the object. The raw track 2, unencrypted track 3,
                // SRED data and KSN are all copied from the same message.
                info = new MagstripeInformation(msg.getMaskedTrack2());
                info.setRawTrack2(msg.getRawTrack2());
                info.setUnencryptedTrack3(msg.getUnencryptedTrack3());
                info.setSredData(msg.getSredData());
                info.setSredKSN(msg.getSredKsn());
                Log.d("MiuraGetCardChainHandler", info.toString());
            }

            Log.t("MiuraGetCardChainHandler", "calling custom success block now");

            if(listener != null) {
                // Nothing in this method stops a later qualifying status message from calling
                // onCardDetected again.
                listener.onCardDetected(this, type, info);
            }

        } else if (message instanceof MiuraUnsolicitedKeyPressed) {

            Log.t("MiuraGetCardChainHandler", "got key pressed from getCard");

            // Key messages get the same hasSwCode16 check as card messages.
            if(!hasSwCode16(message)) {
                Log.t("MiuraGetCardChainHandler", "getCard received illegal message: ", message.serialize());
                fail();
                return;
            }

            MiuraUnsolicitedKeyPressed kmsg = (MiuraUnsolicitedKeyPressed) message;
            // As the log lines state, key code 27 is the cancel/abort key and 13 is the OK key.
            // Any other code is ignored and the wait continues.
            if(kmsg.getKeyCode() == 27) {

                Log.t("MiuraGetCardChainHandler", "got cancel/abort key during wait");

                if(listener != null) {
                    listener.onCardDetectionCanceled(this, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
                }

            } else if(kmsg.getKeyCode() == 13) {

                Log.t("MiuraGetCardChainHandler", "got OK key during wait");

                // With opt-out disabled, the OK key only writes a log line and the handler keeps
                // waiting for a card.
                if(optOutEnabled) {
                    Log.t("MiuraGetCardChainHandler", "opting out of card detection");

                    if(listener != null) {
                        listener.onCardDetectionCanceled(this, AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT);
                    }
                } else {
                    Log.t("MiuraGetCardChainHandler", "ignoring this for now, as optOut is disabled");
                }

            }
        }
    }

    @Override
    public void onError(DefaultMposError error) {
        if(listener != null) {
            listener.onCardDetectionError(this, error);
        }
    }
}
