package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.ByteHelper;

import java.util.ArrayList;
import java.util.EnumSet;

public final class NfcTransactionHandler extends MiuraTransactionChainHandler {

    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;

    private boolean emvDataRecorded = false;

    private TxState step = TxState.IDLE;
    private AbstractCardProcessingModule.CardType cardType;

    public NfcTransactionHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, EnumSet activeInterfaces, CardProcessingChainHandlerAdapter listener) {
        super(accessory, transaction, listener);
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
    public void sendRequest() {
        MiuraSetModeCommand command = new MiuraSetModeCommand((byte) 29);
        MiuraIsoPacket packet = command.toPacket();
        accessory.sendData(packet.serialize());

        super.sendRequest();
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        String handlingMessage = "handling: status=" + this.handlerState + " class=" + response.getClass() + " message=" + response;

        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            this.handleArqc(((MiuraResponseTransactionOnlineAuthorisation) response).getItems4());
            return;
        }

        if (response instanceof MiuraUnsolicitedCardStatusChanged) {
            MiuraUnsolicitedCardStatusChanged un = (MiuraUnsolicitedCardStatusChanged) response;

            if (step == TxState.AWAITING_CARD) {
                return;
            }

            if (!this.isSuccessful(un)) {
                Log.e("MiuraNFCTxHandler", "SwipeCard received illegal message: " + ByteHelper.toHexShortString(response.getPacket().serialize()));
                this.listener2.onTransactionError(this, this.transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
                return;
            }

            AbstractCardProcessingModule.CardType ct = AbstractCardProcessingModule.CardType.UNKNOWN;

            if (un.isMagstripeReady()) {
                if (!this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)) {
                    return;
                }

                ct = AbstractCardProcessingModule.CardType.MAGSTRIPE;
            }

            if (un.isChipPresent()) {
                if (!this.activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.ICC)) {
                    this.listener2.onEmvError(this, this.transaction, AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED, AbstractCardProcessingModule.FallbackStatus.ALLOWED);
                    return;
                }

                ct = AbstractCardProcessingModule.CardType.ICC;

                if (un.isContactlessReady()) {
                    ct = AbstractCardProcessingModule.CardType.EMV;
                }

                this.cardType = ct;
            }

            if (ct != AbstractCardProcessingModule.CardType.UNKNOWN) {
                String technologyMessage = "active technology=" + this.step;

                if (this.step == TxState.IDLE) {
                    this.step = TxState.ACTIVE;
                }

                MagstripeInformation magstripeInformation = null;

                if (ct == AbstractCardProcessingModule.CardType.MAGSTRIPE) {
                    magstripeInformation = new MagstripeInformation(un.getPan());

                    magstripeInformation.setRawTrack2(un.getRawCardData());
                    magstripeInformation.setUnencryptedTrack3(un.getTrack3());
                    magstripeInformation.setSredData(un.getCardholderName());
                    magstripeInformation.setSredKSN(un.getExpiryDate());
                }

                if (this.step == TxState.CARD_PRESENT) {
                    this.notifyCardDetected(ct, magstripeInformation);
                }
            }
            return;
        }

        if (response instanceof MiuraResponseTransactionApproved) {
            this.handleTc(((MiuraResponseTransactionApproved) response).getItems2());
            return;
        }

        if (response instanceof MiuraResponseTransactionDeclined) {
            this.handleAac(((MiuraResponseTransactionDeclined) response).getItems3());
            return;
        }

        if (this.handlerState == ProcessingState.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            this.abort2();
            return;
        }

        if (!this.isSuccessful(response) && response instanceof MiuraResponseTransactionFailed) {
            this.handleTransactionFailed((MiuraResponseTransactionFailed) response);
        }
    }

    @Override
    protected void extractIccData(ArrayList<TlvObject> tlvs) {
        super.extractIccData(tlvs);

        DefaultPaymentDetails details = (DefaultPaymentDetails) this.transaction.getPaymentDetails();

        // extract ICC information
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(details);

        if (!this.emvDataRecorded) {
            PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
            PrimitiveTlv item = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(ContactlessTransactionTypeTlv.tagNumber), tlvs);

            if (item != null) {
                ContactlessTransactionTypeTlv typeTlv = ContactlessTransactionTypeTlv.fromTlv(item);
                source = typeTlv.getSource();
            }

            details.setSource(source);
            this.emvDataRecorded = true;
        }

        details.setScheme(CardHelper.schemeForAid(wrapper.getApplicationIdentifier(), wrapper.getIccInformation().getMaskedAccountNumber(), wrapper.getIccInformation().getMaskedTrack2()));
    }

    @Override
    protected int getFlags() {
        return AuthorizationCommand.TransactionMode2.typeOne;
    }

    @Override
    protected void handleArqc(ArrayList<TlvObject> tlvs) {
        if (step == TxState.CARD_PRESENT || step == TxState.ACTIVE) {
            return;
        }

        step = TxState.AWAITING_CARD;
        super.handleArqc(tlvs);
    }

    @Override
    protected void handleTc(ArrayList<TlvObject> tlvs) {
        if (step == TxState.CARD_PRESENT || step == TxState.ACTIVE) {
            return;
        }

        step = TxState.AWAITING_CARD;
        super.handleTc(tlvs);
    }

    @Override
    protected void handleAac(ArrayList<TlvObject> tlvs) {
        if (step == TxState.CARD_PRESENT || step == TxState.ACTIVE) {
            return;
        }

        step = TxState.AWAITING_CARD;
        super.handleAac(tlvs);
    }

    @Override
    protected void handleTransactionFailed(MiuraResponseTransactionFailed response) {
        if (step == TxState.CARD_PRESENT) {
            return;
        }

        switch (response.getFailureReason()) {
            case UserCanceled:
                this.resultCode = InteractionResult2.CANCELED;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                this.notifyCanceled();
                return;
            case NFCTimedOut:
                this.resultCode = InteractionResult2.TIMED_OUT;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT;
                this.notifyCanceled();
                return;
            case NFCRestartNFC:
                this.resultCode = InteractionResult2.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.notifyFallbackError();
                return;
            case NFCError:
                this.resultCode = InteractionResult2.ERROR;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                this.notifyFallbackError();
                return;
            case NFCFallbackToICCOnly:
                this.resultCode = InteractionResult2.ERROR;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                this.notifyFallbackError();
                return;
            case NFCFallbackToICCorMSR:
                this.resultCode = InteractionResult2.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                this.notifyFallbackError();
                return;
            case NFCOtherInterfaceIccUsed:
            case NFCOtherInterfaceMagstripeUsed:
                if (this.step == TxState.IDLE) {
                    this.step = TxState.CARD_PRESENT;
                } else if (this.step == TxState.ACTIVE) {
                    this.notifyCardDetected(this.cardType, null);
                }
                return;
            default:
                this.resultCode = InteractionResult2.FAILED;
                this.notifyAccessoryError();
        }
    }

    private enum TxState {
        IDLE, AWAITING_CARD, CARD_PRESENT, ACTIVE
    }

    private void notifyCardDetected(AbstractCardProcessingModule.CardType type, MagstripeInformation information) {
        if (this.listener2 != null) {
            this.listener2.onCardRead(this, this.transaction, type, information);
        }
    }
}
