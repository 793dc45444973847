/*
 * Handles the contactless leg of a Miura card transaction and detects when the cardholder uses
 * chip or magstripe instead. processResponse routes authorisation, approval and decline data to
 * the parent's ICC, TC and ARQC handlers, and failure replies to handleTransactionFailed. TxState
 * tracks two messages that together signal another interface: a card status change and a failure
 * whose reason is an other-interface code. Whichever arrives first moves the state out of IDLE,
 * and the second triggers notifyAlternativeCard. Once contactless data has been handled, the state
 * is AWAITING_CARD and card status changes are ignored.
 */
package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardProcessingDelegate;
import io.mpos.accessories.miura.messages.commands.AuthorizationMode;
import io.mpos.accessories.miura.messages.commands.SetParameterCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.accessories.miura.tlv.ContactlessTransactionType;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.EnumSet;

public final class NfcTransactionHandler extends MiuraTransactionChainHandler {

    /**
     * Interfaces the cardholder may switch to. A swipe on a disabled magstripe is ignored, and a
     * chip on a disabled ICC interface is reported as INTERFACE_DISABLED.
     */
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;

    /**
     * Ensures the payment details source is set only once per handler, from the first TLV list
     * passed to extractApplicationInfo.
     */
    private boolean emvDataRecorded = false;

    /**
     * Starts IDLE. The data handlers, the card status branch and the other-interface failure
     * reasons move it, and it decides which messages are acted on.
     */
    private TxState step = TxState.IDLE;
    private AbstractCardProcessingModule.CardType cardType;
    /**
     * cardType and magstripeInformation keep what the last recognised card status change saw, so a
     * later other-interface failure can report it. magstripeInformation is null unless that card
     * was a magstripe.
     */
    private MagstripeInformation magstripeInformation;

    public NfcTransactionHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, EnumSet activeInterfaces, CardProcessingDelegate listener) {
        super(accessory, null, transaction, listener);
        this.activeInterfaces = activeInterfaces;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[] {
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraResponseAbort.class
        };
    }

    @Override
    public void start() {
        // The parameter frame is sent before super.start(), so it reaches the accessory ahead of
        // anything the parent sends.
        SetParameterCommand command = new SetParameterCommand((byte) 29);
        accessory.sendData(command.toFrame().serialize());

        super.start();
    }

    @Override
    public void processResponse(MiuraResponse response) {
        String handlingMessage = "handling: status=" + this.state + " class=" + response.getClass() + " message=" + response;

        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            this.handleIccData(((MiuraResponseTransactionOnlineAuthorisation) response).getItems());
            return;
        }

        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged un = (MiuraUnsolicitedCardStatusChanged) response;

            // After contactless data has been taken (AWAITING_CARD), card presence on other
            // interfaces no longer matters.
            if (step == TxState.AWAITING_CARD) {
                return;
            }

            // A card status message with a non-OK status is logged in hex and fails the
            // transaction with an accessory error.
            if (!isOkResponse(un)) {
                Log.e("MiuraNFCTxHandler", "SwipeCard received illegal message: " + ByteHelper.toHexShortString(response.serialize()));
                this.cardProcessingDelegate.notifyFailure(this, this.transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                return;
            }

            AbstractCardProcessingModule.CardType ct = AbstractCardProcessingModule.CardType.UNKNOWN;

            // A magstripe with that interface disabled drops the whole message, even if a chip is
            // also reported present.
            if (un.isMagstripePresent()) {
                if (!this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                    return;
                }

                ct = AbstractCardProcessingModule.CardType.MAGSTRIPE;
                this.cardType = ct;
            }

            // A present chip overrides a magstripe result. If the chip interface is disabled, the
            // delegate gets an INTERFACE_DISABLED EMV error with fallback allowed and processing
            // stops.
            if (un.isIccPresent()) {
                if (!this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    this.cardProcessingDelegate.notifyEmvError(this, this.transaction, AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED, AbstractCardProcessingModule.FallbackStatus.ALLOWED);
                    return;
                }

                ct = AbstractCardProcessingModule.CardType.ICC;

                if (un.isEmvCompatible()) {
                    ct = AbstractCardProcessingModule.CardType.EMV;
                }

                this.cardType = ct;
            }

            // There are two possible orders. If the status change comes first, it moves IDLE to
            // ACTIVE and stores the card, and a later other-interface failure in ACTIVE reports
            // it. If the failure comes first, it moves IDLE to CARD_PRESENT, and the check below
            // reports the card when this message arrives.
            if (ct != AbstractCardProcessingModule.CardType.UNKNOWN) {
                String technologyMessage = "active technology=" + this.step;

                if (this.step == TxState.IDLE) {
                    this.step = TxState.ACTIVE;
                }

                MagstripeInformation magstripeInformation = null;

                if (ct == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                    magstripeInformation = new MagstripeInformation(un.getMaskedTrack2());

                    magstripeInformation.setRawTrack2(un.getRawTrack2());
                    magstripeInformation.setUnencryptedTrack3(un.getUnencryptedTrack3());
                    magstripeInformation.setSredData(un.getSredData());
                    magstripeInformation.setSredKSN(un.getSredKsn());
                }

                this.magstripeInformation = magstripeInformation;

                if (this.step == TxState.CARD_PRESENT) {
                    this.notifyCardDetected(ct, magstripeInformation);
                }
            }
            return;
        }

        if (response instanceof MiuraResponseTransactionApproved) {
            this.handleTcData(((MiuraResponseTransactionApproved) response).getItems());
            return;
        }

        if (response instanceof MiuraResponseTransactionDeclined) {
            this.handleArqcData(((MiuraResponseTransactionDeclined) response).getItems());
            return;
        }

        // An abort reply counts only while the parent state is AWAITING_TRANSACTION_ABORT;
        // otherwise it matches nothing below and is dropped.
        if (this.state == HandlerState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            this.notifyFinalResult();
            return;
        }

        // Failure replies that carry an OK status are ignored.
        if (!isOkResponse(response) && response instanceof MiuraResponseTransactionFailed) {
            this.handleTransactionFailed((MiuraResponseTransactionFailed) response);
        }
    }

    @Override
    protected void extractApplicationInfo(ArrayList tlvs) {
        super.extractApplicationInfo(tlvs);

        DefaultPaymentDetails details = (DefaultPaymentDetails) this.transaction.getPaymentDetails();

        // extract ICC information
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(details);

        // The source comes from the ContactlessTransactionType TLV when present and is UNKNOWN
        // otherwise. It is written only on the first call.
        if (!this.emvDataRecorded) {
            PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
            PrimitiveTlv item = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(ContactlessTransactionType.tagValue), tlvs);

            if (item != null) {
                ContactlessTransactionType typeTlv = ContactlessTransactionType.fromPrimitive(item);
                source = typeTlv.getSource();
            }

            details.setSource(source);
            this.emvDataRecorded = true;
        }

        // The scheme, by contrast, is recomputed on every call from the AID, masked account number
        // and masked track 2.
        details.setScheme(CardHelper.schemeForAid(wrapper.getApplicationIdentifier(), wrapper.getIccInformation().getMaskedAccountNumber(), wrapper.getIccInformation().getMaskedTrack2()));
    }

    @Override
    protected int getTransactionTypeCode() {
        return AuthorizationMode.ALTERNATE_TYPE;
    }

    @Override
    protected void handleIccData(ArrayList tlvs) {
        // Once a card on another interface has been seen (CARD_PRESENT or ACTIVE), contactless
        // results are dropped. Otherwise AWAITING_CARD is set before the parent runs, so card
        // status changes are ignored from then on. The TC and ARQC handlers below follow the same
        // rule.
        if (step == TxState.CARD_PRESENT || step == TxState.ACTIVE) {
            return;
        }

        step = TxState.AWAITING_CARD;
        super.handleIccData(tlvs);
    }

    @Override
    protected void handleTcData(ArrayList tlvs) {
        if (step == TxState.CARD_PRESENT || step == TxState.ACTIVE) {
            return;
        }

        step = TxState.AWAITING_CARD;
        super.handleTcData(tlvs);
    }

    @Override
    protected void handleArqcData(ArrayList tlvs) {
        if (step == TxState.CARD_PRESENT || step == TxState.ACTIVE) {
            return;
        }

        step = TxState.AWAITING_CARD;
        super.handleArqcData(tlvs);
    }

    @Override
    protected void handleTransactionFailed(MiuraResponseTransactionFailed response) {
        // Only CARD_PRESENT suppresses failures. In ACTIVE, the other-interface reasons below
        // still complete the detection.
        if (step == TxState.CARD_PRESENT) {
            return;
        }

        switch (response.getReason()) {
            case UserCanceled:
                this.result = HandlerResult.CANCELED;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                this.notifyCancelled();
                return;
            case NFCTimedOut:
                this.result = HandlerResult.TIMED_OUT;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT;
                this.notifyCancelled();
                return;
            case NFCRestartNFC:
                this.result = HandlerResult.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.notifyEmvError();
                return;
            case NFCError:
                this.result = HandlerResult.ERROR;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                this.notifyEmvError();
                return;
            // Both fallback reasons report INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED with fallback
            // allowed; they differ only in the reason code received.
            case NFCFallbackToICCOnly:
                this.result = HandlerResult.ERROR;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                this.notifyEmvError();
                return;
            case NFCFallbackToICCorMSR:
                this.result = HandlerResult.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.notifyEmvError();
                return;
            // These reasons mean the card went to chip or magstripe. In IDLE the state just
            // records it, in ACTIVE the stored card is reported, and in AWAITING_CARD nothing
            // happens.
            case NFCOtherInterfaceIccUsed:
            case NFCOtherInterfaceMagstripeUsed:
                if (this.step == TxState.IDLE) {
                    this.step = TxState.CARD_PRESENT;
                } else if (this.step == TxState.ACTIVE) {
                    this.notifyCardDetected(this.cardType, this.magstripeInformation);
                }
                return;
            default:
                // Any other reason is treated as an accessory failure.
                this.result = HandlerResult.FAILED;
                this.notifyAccessoryError();
        }
    }

    /**
     * The states mean the following. IDLE: nothing seen yet. AWAITING_CARD: contactless data
     * handed to the parent. CARD_PRESENT: an other-interface failure came before any card status.
     * ACTIVE: a card status came first.
     */
    private enum TxState {
        IDLE, AWAITING_CARD, CARD_PRESENT, ACTIVE
    }

    /**
     * Reports the alternative card only when a delegate is set; the type and information may come
     * from the stored fields.
     */
    private void notifyCardDetected(AbstractCardProcessingModule.CardType type, MagstripeInformation information) {
        if (this.cardProcessingDelegate != null) {
            this.cardProcessingDelegate.notifyAlternativeCard(this, this.transaction, type, information);
        }
    }
}
