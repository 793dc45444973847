package io.mpos.accessories.miura.chain;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.CardProcessingCallback;
import io.mpos.accessories.miura.emv.PaymentSourceTag;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.commands.CardStatusCommand;
import io.mpos.accessories.miura.messages.commands.MessageId;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CancelReason;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.CardType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.EmvErrorType;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.FallbackStatus;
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

public final class NfcTransactionChainHandler
        extends TransactionChainHandler {

    private boolean paymentDetailsRead = false;
    private NfcState nfcState;
    private EnumSet activeInterfaces;
    private CardType cardType;

    public NfcTransactionChainHandler(final MiuraPaymentAccessory sender, final DefaultTransaction transaction,
                                      final EnumSet activeInterfaces, final CardProcessingCallback callback) {
        super(sender, null, transaction, callback);
        this.nfcState = NfcState.UNKNOWN;
        this.activeInterfaces = activeInterfaces;
    }

    @Override
    public final Class[] responseClasses() {
        return new Class[]{
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraUnsolicitedCardStatusChanged.class,
                MiuraResponseAbort.class
        };
    }

    @Override
    public final void start() {

        final CardStatusCommand tra = new CardStatusCommand((byte) 29);
        final MiuraMessage traCmd = tra.buildMessage();
        this.sender.sendData(traCmd.serialize());

        super.start();
    }

    @Override
    public final void onResponse(final MiuraResponse response) {

        if (response instanceof MiuraResponseTransactionOnlineAuthorisation) {
            processNfcData(((MiuraResponseTransactionOnlineAuthorisation) response).getTlvItems());

        } else if (response instanceof MiuraUnsolicitedCardStatusChanged) {

            final MiuraUnsolicitedCardStatusChanged cardEvent = (MiuraUnsolicitedCardStatusChanged) response;
            if (this.nfcState == NfcState.NFC) {
                return;
            }

            if (isResponseValid(cardEvent)) {

                CardType technology = CardType.UNKNOWN;
                MagstripeInformation magstripeInformation = null;

                if (cardEvent.isCardSwiped()) {
                    if (!this.activeInterfaces.contains(ActiveInterface.MAGSTRIPE)) {
                        return;
                    }
                    technology = CardType.MAGSTRIPE;
                }

                if (cardEvent.isCardInserted()) {
                    if (this.activeInterfaces.contains(ActiveInterface.ICC)) {
                        technology = cardEvent.isEmvCompatible() ? CardType.EMV : CardType.ICC;
                        this.cardType = technology;

                    } else {
                        this.callback.onEmvError(this, this.transaction,
                                EmvErrorType.INTERFACE_DISABLED, FallbackStatus.ALLOWED);
                        return;
                    }
                }

                if (technology != CardType.UNKNOWN) {
                    if (this.nfcState == NfcState.UNKNOWN) {
                        this.nfcState = NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED;
                    }

                    if (technology == CardType.MAGSTRIPE) {
                        magstripeInformation = new MagstripeInformation(cardEvent.getMaskedTrack2());
                        magstripeInformation.setRawTrack2(cardEvent.getRawTrack2());
                        magstripeInformation.setUnencryptedTrack3(cardEvent.getTrack3());
                        magstripeInformation.setSredData(cardEvent.getSredData());
                        magstripeInformation.setSredKSN(cardEvent.getSredKsn());
                    }

                    if (this.nfcState == NfcState.ALTERNATIVE_CARD) {
                        notifyAlternativeCard(technology, magstripeInformation);
                    }
                }

            } else {
                Log.e("MiuraNFCTxHandler", "SwipeCard received illegal message: " + ByteHelper.toHexShortString(cardEvent.getRawMessage().serialize()));
                this.callback.onError(this, this.transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
            }
        } else if (response instanceof MiuraResponseTransactionApproved) {
            processNfcApproved(((MiuraResponseTransactionApproved) response).getTlvItems());

        } else if (response instanceof MiuraResponseTransactionDeclined) {
            processNfcDeclined(((MiuraResponseTransactionDeclined) response).getTlvItems());

        } else if (this.status == ChainStatus.AWAITING_TRANSACTION_ABORT && response instanceof MiuraResponseAbort) {
            completeAborted();

        } else {
            if (!isResponseValid(response)) {
                if (response instanceof MiuraResponseTransactionFailed) {
                    onFailed((MiuraResponseTransactionFailed) response);
                }
            }
        }
    }

    @Override
    protected final void enrichPaymentDetails(final ArrayList responseTlvList) {
        super.enrichPaymentDetails(responseTlvList);
        final DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) this.transaction.getPaymentDetails();
        final PaymentDetailsIccWrapper iccData = new PaymentDetailsIccWrapper(paymentDetails);

        if (!this.paymentDetailsRead) {
            final ArrayList value = responseTlvList;

            PaymentDetailsSource source = PaymentDetailsSource.UNKNOWN;
            final PrimitiveTlv sourceTlv = TLVHelper.findFirstPrimitiveItemInArray(ByteHelper.intToStrippedByteArray(PaymentSourceTag.TAG), value);

            if (sourceTlv != null) {
                final PaymentSourceTag emvTagSource = PaymentSourceTag.fromTlv(sourceTlv);
                source = emvTagSource.getSource();
            }
            paymentDetails.setSource(source);
            this.paymentDetailsRead = true;
        }
        paymentDetails.setScheme(CardHelper.schemeForAid(iccData.getApplicationIdentifier(), iccData.getIccInformation().getMaskedAccountNumber(), iccData.getIccInformation().getMaskedTrack2()));
    }

    @Override
    protected final int getMessageId() {
        return MessageId.CONTACTLESS_TRANSACTION;
    }

    @Override
    protected final void processNfcData(final ArrayList tlvData) {
        if (this.nfcState == NfcState.ALTERNATIVE_CARD || this.nfcState == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            // contactless data is ignored while another interface is in use
            return;
        }
        this.nfcState = NfcState.NFC;
        super.processNfcData(tlvData);
    }

    @Override
    protected final void processNfcApproved(final ArrayList tlvData) {
        if (this.nfcState == NfcState.ALTERNATIVE_CARD || this.nfcState == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            // contactless data is ignored while another interface is in use
            return;
        }
        this.nfcState = NfcState.NFC;
        super.processNfcApproved(tlvData);
    }

    @Override
    protected final void processNfcDeclined(final ArrayList tlvData) {
        // contactless data is ignored while another interface is in use
        if (this.nfcState != NfcState.ALTERNATIVE_CARD && this.nfcState != NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
            this.nfcState = NfcState.NFC;
            super.processNfcDeclined(tlvData);
        }
    }

    @Override
    protected final void onFailed(final MiuraResponseTransactionFailed response) {
        if (this.nfcState == NfcState.ALTERNATIVE_CARD) {
            return;
        }
        switch (response.getFailureReason()) {
        case NFCTimedOut:
            this.resultStatus = ChainResult.TIMED_OUT;
            this.cancelReason = CancelReason.NFC_TIMED_OUT;
            completeCanceled();
            break;

        case UserCanceled:
            this.resultStatus = ChainResult.CANCELLED;
            this.cancelReason = CancelReason.USER_CANCELED;
            completeCanceled();
            break;

        case NFCOtherInterfaceMagstripeUsed:
        case NFCOtherInterfaceIccUsed:
            // before any card status: wait for it; after one: report the card read on the other interface
            if (this.nfcState == NfcState.UNKNOWN) {
                this.nfcState = NfcState.ALTERNATIVE_CARD;
            } else if (this.nfcState == NfcState.ALTERNATIVE_CARD_AWAITING_OTHER_INTERFACE_USED) {
                notifyAlternativeCard(this.cardType, null);
            }
            break;

        case NFCFallbackToICCorMSR:
            this.resultStatus = ChainResult.FALLBACK;
            this.emvErrorType = EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            completeFallback();
            break;

        case NFCFallbackToICCOnly:
            this.resultStatus = ChainResult.FALLBACK;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            this.emvErrorType = EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED;
            completeFallback();
            break;

        case NFCRestartNFC:
            this.resultStatus = ChainResult.FALLBACK;
            this.emvErrorType = EmvErrorType.CARD_NOT_SUPPORTED;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            completeFallback();
            break;

        case NFCError:
            this.resultStatus = ChainResult.FALLBACK;
            this.fallbackStatus = FallbackStatus.ALLOWED;
            this.emvErrorType = EmvErrorType.CARD_NOT_SUPPORTED;
            completeFallback();
            break;

        default:
            this.resultStatus = ChainResult.FAILED;
            completeFailed();
            break;
        }
    }

    private void notifyAlternativeCard(final CardType technology, final MagstripeInformation magstripeInformation) {
        if (this.callback != null) {
            this.callback.onMagstripeDataRead(this, this.transaction, technology, magstripeInformation);
        }
    }
}
