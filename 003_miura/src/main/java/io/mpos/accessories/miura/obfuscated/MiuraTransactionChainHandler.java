/*
 * Runs one card transaction on the Miura reader and turns its results into TransactionListener
 * callbacks. sendRequest sends an AuthorizationCommand built from the transaction's amount,
 * currency, type and mode plus the subclass's getFlags. handleArqc, handleTc and handleAac take
 * the reader's TLV data, and each acts at most once per handler: it copies card application data
 * into the payment details, stores the TLVs without private tags and picks the listener call.
 * handleTransactionFailed records a result code and resets the reader. abort2 then maps that code
 * to a cancel, EMV-error or accessory-error callback, or resends the authorization.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.EmvHelper;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Date;

public abstract class MiuraTransactionChainHandler extends MiuraResponseHandler {

    /**
     * Subclass-specific flags passed unchanged into every AuthorizationCommand, including one
     * resent after TIMED_OUT.
     */
    abstract protected int getFlags();

    private String TAG = "MiuraTransactionChainHandler";
    /**
     * Replaceable through setTransaction; every method reads this field when it runs, so a swap
     * affects later callbacks.
     */
    DefaultTransaction transaction;
    final TransactionListener transactionListener;
    /**
     * Package-visible flag that, within this class, only handleAac reads.
     */
    boolean isOnline;
    /**
     * Each flag makes its handle method run once, so a repeated result of the same kind is
     * ignored.
     */
    private boolean tcHandled = false;
    private boolean arqcHandled = false;
    private boolean aacHandled = false;


    public MiuraTransactionChainHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, TransactionListener listener) {
        super(accessory);
        this.transaction = transaction;
        this.transactionListener = listener;
    }

    @Override
    public void sendRequest() {
        this.sendAuthorizationRequest();
    }

    /**
     * Builds a fresh command on each call, so a resend after TIMED_OUT uses a new timestamp and
     * the current transaction.
     */
    private void sendAuthorizationRequest() {

        final Currency currency = this.transaction.getCurrency();
        final CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency, accessory.getLocale());
        final String amount = currencyWrapper.formatAmountAndCurrency(this.transaction.getAmount());
        // The ISO number and exponent are sent as unpadded decimal strings; for example, 978 and 2
        // become "978" and "2".
        final String isoCode = String.format("%d", currencyWrapper.getIsoNumber());
        final String fractionCode = String.format("%d", currencyWrapper.getExponent());
        final boolean isRefund = this.transaction.getType().isRefund();
        final boolean offline = this.transaction.getMode() == TransactionMode.OFFLINE;

        // Assumes the payment details are DefaultPaymentDetails, as the other methods here do; any
        // other type throws ClassCastException.
        final boolean forceZeroCvmLimit =((DefaultPaymentDetails)transaction.getPaymentDetails()).getForceZeroCvmLimit();

        AuthorizationCommand authorizationCommand = new AuthorizationCommand(
                amount,
                isRefund,
                isoCode,
                fractionCode,
                new Date(),
                true,
                true,
                null,
                getFlags(),
                offline,
                forceZeroCvmLimit);
        MiuraIsoPacket packet = authorizationCommand.toPacket();
        this.accessory.sendData(packet.serialize());
    }

    protected void handleArqc(ArrayList<TlvObject> data) {
        if(this.arqcHandled) {
            return;
        }

        this.arqcHandled = true;
        this.extractIccData(data);
        final PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)this.transaction.getPaymentDetails());
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.UNKNOWN;
        // Contactless sources, NFC_ICC and NFC_MAGSTRIPE, get the verification method from the
        // accessory; all other sources have it read from the ARQC data by EmvHelper.
        if(this.transaction.getPaymentDetails().getSource() != PaymentDetailsSource.NFC_ICC && this.transaction.getPaymentDetails().getSource() != PaymentDetailsSource.NFC_MAGSTRIPE) {
            customerVerificationDetailed = EmvHelper.getCustomerVerificationDetailedFromArqc(data);
        } else {
            customerVerificationDetailed = this.accessory.extractNfcCustomerVerificationDetailedFromIccData(data);
        }

        // UNKNOWN from either path is stored as SIGNATURE, so after this the payment details never
        // hold UNKNOWN.
        if(customerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.UNKNOWN) {
            customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.SIGNATURE;
        }

        ((DefaultPaymentDetails)this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(customerVerificationDetailed);

        TlvObject[] arr = TLVHelper.stripAllPrivateTags(data);
        PrimitiveTlv tag = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, arr);
        // For REFUND transactions, each element equal to the first transaction-type tag is
        // replaced with a new tag holding "20"; other transaction types keep the reader's value.
        if(tag != null && TransactionType.REFUND.equals(this.transaction.getType())) {
            for(int i = 0; i < arr.length; ++i) {
                if(arr[i].equals(tag)) {
                    arr[i] = TagTransactionType.create("20");
                }
            }
        }

        wrapper.setDataArqc(arr);
        // If the listener reports the transaction as no longer cancellable, it gets only
        // onCardRemovalRequested and not onTransactionFinished; with a null listener neither call
        // happens.
        if(this.transactionListener != null && !this.transactionListener.isCancellable(this.transaction)) {
            this.transactionListener.onCardRemovalRequested(this, this.transaction);

            return;
        }

        if(this.transactionListener != null) {
            this.transactionListener.onTransactionFinished(this.transaction);
        }

    }

    /**
     * Writes the ICC information, application identifier and display name into the payment details
     * through a new wrapper; all three handle methods share this step.
     */
    protected void extractIccData(ArrayList<TlvObject> data) {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails)this.transaction.getPaymentDetails();
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);
        IccInformation information = MiuraPaymentAccessory.extractIccInformationFromIccData(data);
        wrapper.setIccInformation(information);
        PrimitiveTlv applicationIdTag = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, data);
        PrimitiveTlv applicationLabel = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabelISOLatin1.TAG_BYTES, data);
        PrimitiveTlv applicationPreferredName = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, data);
        PrimitiveTlv issuerCodeTableIndex = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, data);
        byte[] applicationId;
        // A missing or empty AID becomes an empty array, which is what nameForAID receives in the
        // last fallback.
        if(TLVHelper.isTlvNotNullAndContainsValue(applicationIdTag)) {
            applicationId = applicationIdTag.getValue();
        } else {
            applicationId = new byte[0];
        }

        String label = null;
        // Name order: first the preferred name, when both it and the issuer code table index are
        // present and the index reads "1" (compared ignoring case); else the application label;
        // else a name CardHelper derives from the AID and masked card data. For example, a card
        // with a label and index "2" yields the label.
        if(TLVHelper.isTlvNotNullAndContainsValue(applicationPreferredName) && TLVHelper.isTlvNotNullAndContainsValue(issuerCodeTableIndex) && "1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(issuerCodeTableIndex).getValueAsString())) {
            label = TagPreferredApplicationNameISOLatin1.wrap(applicationPreferredName).getValueAsString();
        } else if(TLVHelper.isTlvNotNullAndContainsValue(applicationLabel)) {
            label = TagApplicationLabelISOLatin1.wrap(applicationLabel).getValueAsString();
        } else {
            label = CardHelper.nameForAID(applicationId, information.getMaskedAccountNumber(), information.getMaskedTrack2());
        }

        final String applicationIdText = "got applicationId: " + ByteHelper.toHexShortString(applicationId);
        final String labelText = "label: " + label;
        wrapper.setApplicationIdentifier(applicationId);
        wrapper.setApplicationName(label);
    }

    /**
     * Stores the TC data without private tags and reports onTransactionStarted; unlike the ARQC
     * and AAC paths, it leaves the transaction-type tag as received.
     */
    protected void handleTc(ArrayList<TlvObject> data) {
        if(this.tcHandled) {
            return;
        }

        this.tcHandled = true;
        this.extractIccData(data);
        final PaymentDetailsIccWrapper e = new PaymentDetailsIccWrapper((DefaultPaymentDetails)this.transaction.getPaymentDetails());
        TlvObject[] stripped = TLVHelper.stripAllPrivateTags(data);
        e.setDataTc(stripped);
        if(this.transactionListener != null) {
            this.transactionListener.onTransactionStarted(this, this.transaction);
        }

    }

    /**
     * Maps the reader's reason onto resultCode plus the matching cancel or EMV fields. For
     * example, UnsupportedCard gives ERROR with CARD_NOT_SUPPORTED and fallback ALLOWED, while
     * InvalidCardOrNoCardResponse forbids fallback; unlisted reasons become FAILED. Nothing is
     * reported yet, because abort2 reads these fields later.
     */
    protected void handleTransactionFailed(MiuraResponseTransactionFailed responseTransactionFailed) {
        switch(responseTransactionFailed.getReason()) {
            case NoSmartCard:
                this.resultCode = InteractionResult2.CANCELED;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.CARD_REMOVED;
                break;
            case UserCanceled:
                this.resultCode = InteractionResult2.CANCELED;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                break;
            case UnsupportedCard:
                this.resultCode = InteractionResult2.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case ICCReadError:
                this.resultCode = InteractionResult2.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            case InvalidCardOrNoCardResponse:
                this.resultCode = InteractionResult2.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
                break;
            default:
                this.resultCode = InteractionResult2.FAILED;
        }

        // The state changes before the reset goes out, so the reset's reply is handled as the
        // awaited abort.
        this.handlerState = ProcessingState.AWAITING_TRANSACTION_ABORT;
        MiuraCommand command = new MiuraResetCommand();
        MiuraIsoPacket packet = command.toPacket();
        this.accessory.sendData(packet.serialize());
    }

    /**
     * Each notify method passes fields that handleTransactionFailed sets, so it belongs after that
     * call; a null listener makes it a no-op.
     */
    protected final void notifyCanceled() {
        if(this.transactionListener != null) {
            this.transactionListener.onTransactionCancelled(this, this.transaction, this.cancelReason);
        }

    }

    protected final void notifyFallbackError() {
        if(this.transactionListener != null) {
            this.transactionListener.onEmvError(this, this.transaction, this.emvErrorType, this.fallbackStatus);
        }

    }

    protected final void notifyAccessoryError() {
        if(this.transactionListener != null) {
            this.transactionListener.onTransactionError(this, this.transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }

    }

    /**
     * With isOnline set, the AAC data is stored as ARQC (refund type rewritten) and card removal
     * is requested. Otherwise the data is stored as AAC: a transaction in ERROR status reports its
     * own stored error, and any other status reports onTransactionAborted.
     */
    protected void handleAac(ArrayList<TlvObject> data) {
        if(this.aacHandled) {
            return;
        }

        this.aacHandled = true;
        this.extractIccData(data);
        final DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails)this.transaction.getPaymentDetails();
        final PaymentDetailsIccWrapper e = new PaymentDetailsIccWrapper(defaultPaymentDetails);
        TlvObject[] arr = TLVHelper.stripAllPrivateTags(data);
        if(this.isOnline) {
            // The refund tag is found in a second stripped copy but replaced in arr, so matching
            // depends on TlvObject equals rather than on identity.
            TlvObject[] restripped = TLVHelper.stripAllPrivateTags(arr);
            TLVHelper.serializeFlatTlvObjects(restripped);

            PrimitiveTlv transactionTypeTlv = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, restripped);
            if(transactionTypeTlv != null && TransactionType.REFUND.equals(this.transaction.getType())) {
                for(int i = 0; i < arr.length; ++i) {
                    if(arr[i].equals(transactionTypeTlv)) {
                        arr[i] = TagTransactionType.create("20");
                    }
                }
            }

            e.setDataArqc(arr);
            if(this.transactionListener != null) {
                this.transactionListener.onCardRemovalRequested(this, this.transaction);
            }

        } else if(this.transaction.getStatus() == TransactionStatus.ERROR) {
            e.setDataAac(arr);
            if(this.transactionListener != null) {
                this.transactionListener.onTransactionError(this, this.transaction, this.transaction.getError());
            }

        } else {
            e.setDataAac(arr);
            if(this.transactionListener != null) {
                this.transactionListener.onTransactionAborted(this, this.transaction);
            }

        }
    }

    /**
     * Does nothing; this handler reports failures to its listener only through
     * handleTransactionFailed and abort2.
     */
    @Override
    public final void onError(DefaultMposError error) {
    }

    /**
     * Acts on the code stored by handleTransactionFailed: RESULT_OK only logs; CANCELED, ERROR and
     * FAILED each notify once; TIMED_OUT sends the authorization again; any other code does
     * nothing.
     */
    protected final void abort2() {
        if(this.resultCode == InteractionResult2.RESULT_OK) {
            Log.e(TAG, "Abort transaction reached with handler result ok!");
        } else if(this.resultCode == InteractionResult2.CANCELED) {
            this.notifyCanceled();
        } else if(this.resultCode == InteractionResult2.ERROR) {
            this.notifyFallbackError();
        } else if(this.resultCode == InteractionResult2.FAILED) {
            this.notifyAccessoryError();
        } else if(this.resultCode == InteractionResult2.TIMED_OUT) {
            this.sendAuthorizationRequest();
        }

    }

    /**
     * Replaces the transaction that later callbacks and any resend use; the once-only flags are
     * not cleared.
     */
    public final void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }
}
