/*
 * Runs an EMV card transaction on the accessory and reports its outcome to a
 * CardProcessingListener. start sends an AuthorizeCommand, and the accessory answers with a TRM
 * stage message. At that point the card scheme data is stored and the listener is asked to
 * confirm, which leads either to a SetLanguageCommand carrying the terminal id or to a
 * FirmwareInfoCommand that aborts. Approved, declined and online-authorisation responses write ICC
 * data into the transaction's payment details before the listener is notified. A failed response
 * records its outcome in inherited fields, sets state to AWAITING_TRANSACTION_ABORT and sends a
 * FirmwareInfoCommand, so the abort response that follows becomes a cancel, EMV error or failure
 * callback.
 */
package io.mpos.accessories.miura.chains;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chains.listener.CardProcessingListener;
import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.accessories.miura.messages.command.AuthorizeCommand;
import io.mpos.accessories.miura.messages.command.FirmwareInfoCommand;
import io.mpos.accessories.miura.messages.command.SetLanguageCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseAbort;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionApproved;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionDeclined;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionFailed;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionOnlineAuthorisation;
import io.mpos.accessories.miura.messages.response.MiuraResponseTransactionTRMStage;
import io.mpos.errors.ErrorType;
import io.mpos.paymentdetails.PaymentDetailsCustomerVerification;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.IccInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagIssuerCodeTableIndex;
import io.mpos.specs.emv.TagPreferredApplicationNameISOLatin1;
import io.mpos.specs.emv.TagTransactionType;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Date;

public class MiuraEmvTransactionChainHandler extends AbstractMiuraChainHandler {

    private final DefaultTransaction transaction;
    private final CardProcessingListener cardProcessingListener;

    /**
     * Set in handleTrmStage: false when the listener confirmed, true when the transaction was
     * aborted there or no listener was present. handleDeclined uses it to choose between storing
     * ARQC data with onTransactionStarted and storing AAC data with onTransactionEnded.
     */
    private boolean online;

    public MiuraEmvTransactionChainHandler(MiuraPaymentAccessory accessory, DefaultTransaction transaction, CardProcessingListener listener) {
        super(accessory, null);
        this.cardProcessingListener = listener;
        this.transaction = transaction;
    }

    @Override
    public Class[] getResponseClasses() {
        return new Class[] {
                MiuraResponseTransactionOnlineAuthorisation.class,
                MiuraResponseTransactionDeclined.class,
                MiuraResponseTransactionFailed.class,
                MiuraResponseTransactionApproved.class,
                MiuraResponseTransactionTRMStage.class,
                MiuraResponseAbort.class};
    }

    @Override
    public void start() {
        sendStartTransaction();
    }

    @Override
    public void processResponse(MiuraResponse responseMessage) {
        Log.t("MiuraEmvTransactionChainHandler", "handling: " + responseMessage);
        // Responses are tested in a fixed order. Abort and failure responses are only handled
        // under the extra conditions checked below; anything else matches no branch and is
        // ignored.
        if (responseMessage instanceof MiuraResponseTransactionOnlineAuthorisation) {
            MiuraResponseTransactionOnlineAuthorisation transactionOnlineAuthorisation = (MiuraResponseTransactionOnlineAuthorisation) responseMessage;
            handleOnlineAuthorisation(transactionOnlineAuthorisation.getItems());
        } else if (responseMessage instanceof MiuraResponseTransactionApproved) {
            MiuraResponseTransactionApproved transactionApprovedMessage = (MiuraResponseTransactionApproved) responseMessage;
            handleApproved(transactionApprovedMessage.getItems());
        } else if (responseMessage instanceof MiuraResponseTransactionDeclined) {
            MiuraResponseTransactionDeclined transactionDeclinedMessage = (MiuraResponseTransactionDeclined) responseMessage;
            handleDeclined(transactionDeclinedMessage.getItems());
        } else if (responseMessage instanceof MiuraResponseTransactionTRMStage) {
            MiuraResponseTransactionTRMStage trmMessage = (MiuraResponseTransactionTRMStage) responseMessage;
            handleTrmStage(trmMessage);
        } else if (state == ChainState.AWAITING_TRANSACTION_ABORT && responseMessage instanceof MiuraResponseAbort) {
            handleAbort();
        } else if (!isAcknowledged(responseMessage) &&
                responseMessage instanceof MiuraResponseTransactionFailed) {
            // Only unacknowledged failure responses reach here; an acknowledged
            // MiuraResponseTransactionFailed is ignored.
            MiuraResponseTransactionFailed transactionFailedMessage = (MiuraResponseTransactionFailed) responseMessage;
            handleFailed(transactionFailedMessage);

        }
    }

    private void sendStartTransaction() {
        Currency c = transaction.getCurrency();
        CurrencyWrapper cw = new CurrencyWrapper(c);
        // The amount string includes the currency symbol, while the ISO number and exponent are
        // sent as plain decimal strings, so an exponent of 2 is sent as "2".
        String amount = cw.formatAmountWithSymbol(transaction.getAmount());
        String isoNumber = String.format("%d", cw.getIsoNumber());
        String exp = String.format("%d", cw.getExponent());
        // Only TransactionType.REFUND sets this flag; every other transaction type is sent with
        // false.
        boolean refundOnly = TransactionType.REFUND.equals(this.transaction.getType());
        AuthorizeCommand authorizeCommand = new AuthorizeCommand(amount, refundOnly, isoNumber, exp, new Date(), true, true);
        MiuraMessage message = authorizeCommand.toMessage();
        accessory.sendData(message.serialize());
    }

    private void handleTrmStage(MiuraResponseTransactionTRMStage trmStage) {
        Log.t("MiuraEmvTransactionChainHandler", "got trm stage response, items include: " + trmStage.getItems());
            // This must run before the listener is asked and before sendSetTerminalIdCommand,
            // because it sets the payment scheme that the terminal id lookup is keyed on.
            applyIccSchemeData(trmStage.getItems());

            if (cardProcessingListener != null) {
                Log.t("MiuraEmvTransactionChainHandler", "now asking to continue after identification");
                // The listener's boolean picks the branch: true continues with the terminal id
                // command, false aborts.
                boolean result = cardProcessingListener.confirmTransaction(this, transaction);
                if (result) {
                    Log.t("MiuraEmvTransactionChainHandler", "result is YES");
                    // case: user decides to continue the transaction
                    online = false;
                    sendSetTerminalIdCommand();
                } else {
                    Log.t("MiuraEmvTransactionChainHandler", "result is NO");
                    // case: user decides to cancel transaction
                    online = true;
                    sendAbortCommand();
                }
            } else {
                // case: cardProcessingListener not available, so cancel transaction
                online = true;
                // Without a listener nobody can confirm, so the transaction is aborted in this
                // case.
                sendAbortCommand();
            }
    }

    private void sendAbortCommand() {
        // Aborting is done by sending a serialized FirmwareInfoCommand. Unlike
        // sendAbortAfterFailure, this does not set state to AWAITING_TRANSACTION_ABORT.
        FirmwareInfoCommand firmwareCommand = new FirmwareInfoCommand();
        accessory.sendData(firmwareCommand.toMessage().serialize());
    }

    private void sendSetTerminalIdCommand() {
        // Fallback that is sent when the provider's whitelist has no entry for this accessory or
        // no terminal id for the current scheme. Both cases are logged as errors but still send
        // the command.
        String terminalId = "00000000";

        // The cast requires the transaction's provider to be a DefaultProvider.
        DefaultProvider provider = (DefaultProvider) transaction.getProvider();
        WhitelistAccessory whitelistAccessory = provider.getResourceHandler().getWhitelistAccessoryForAccessory(accessory);

        if (whitelistAccessory != null) {
            // The scheme read here is the one applyIccSchemeData stored during the TRM stage.
            if (whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme()) != null) {
                terminalId = whitelistAccessory.getTerminalId(transaction.getPaymentDetails().getScheme());
            } else {
                Log.e("MiuraEmvTransactionChainHandler", "no terminalId found for scheme: " + transaction.getPaymentDetails().getScheme());
            }
        } else {
            Log.e("MiuraEmvTransactionChainHandler", "no whitelist item found for " + accessory.getAccessoryDetails().getSerialNumber());
        }

        // The resolved terminal id is sent as the argument of a SetLanguageCommand.
        SetLanguageCommand setLanguageCommand = new SetLanguageCommand(terminalId);
        accessory.sendData(setLanguageCommand.toMessage().serialize());
    }

    private void handleOnlineAuthorisation(ArrayList items) {
        // Updates the AID, application name and ICC information first, so the payment details are
        // current before the ARQC data is attached.
        applyIccData(items);
        PaymentDetailsIccWrapper iccWrapper =
                new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        IccInformation iccInfo = MiuraPaymentAccessory.extractIccInformationFromIccData(items);
        PaymentDetailsCustomerVerification customerVerification = accessory.extractCustomerVerificationFromIccData(items);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerification(customerVerification);

        // The ARQC data is the array returned by stripAllTagsWithClass with class 3. The
        // replacement below edits this array, not the original items list.
        TlvObject[] dataArqc = TLVHelper.stripAllTagsWithClass(items, (byte) 3);
        Log.t("MiuraEmvTransactionChainHandler", "Will replacing stuff...");
        // Hack: Replace tag 9C with 20 if tx is refund
        PrimitiveTlv primitive = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, dataArqc);
        // For refunds, every entry equal to the first transaction-type tag found is replaced by
        // one with value "20". When the tag is absent or the type is not REFUND, the data is
        // stored unchanged.
        if (primitive != null) {
            if (TransactionType.REFUND.equals(transaction.getType())) {
                for (int i = 0; i < dataArqc.length; i++) {
                    TlvObject tlvObject = dataArqc[i];
                    if (tlvObject.equals(primitive)) {
                        Log.t("MiuraEmvTransactionChainHandler", "Replacing charge with refund transaction type tag");
                        dataArqc[i] = TagTransactionType.create("20");
                    }
                }
            }
        }

        iccWrapper.setIccInformation(iccInfo);
        iccWrapper.setDataArqc(dataArqc);

        // Called only after the ICC information and ARQC data are stored, so the listener's
        // onTransactionFinished sees them.
        notifyOnlineAuthorisationReceived();
    }

    private void notifyOnlineAuthorisationReceived() {
        if (cardProcessingListener != null) {
            cardProcessingListener.onTransactionFinished(this, transaction);
        }
    }

    private void handleApproved(ArrayList items) {
        applyIccData(items);
        PaymentDetailsIccWrapper iccWrapper =
                new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        // Approved responses store their items, stripped with class 3, as TC data before
        // onTransactionApproved is called.
        iccWrapper.setDataTc(TLVHelper.stripAllTagsWithClass(items, (byte) 3));
        notifyApproved();
    }

    private void notifyApproved() {
        if (cardProcessingListener != null) {
            cardProcessingListener.onTransactionApproved(this, transaction);
        }
    }

    private void handleDeclined(ArrayList items) {
        applyIccData(items);

        PaymentDetailsIccWrapper iccWrapper =
                new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        // The refund replacement edits the items list in place, so the stripped array built below
        // already carries the value "20" for refunds.
        replaceRefundTransactionTypeTag(items);
        applyIccData(items);
        TlvObject[] responseItems = TLVHelper.stripAllTagsWithClass(items, (byte) 3);
        // The choice depends on the online flag from handleTrmStage. After an abort there, the
        // data is stored as ARQC and reported through onTransactionStarted; otherwise it is stored
        // as AAC and reported through onTransactionEnded.
        if (online) {
            iccWrapper.setDataArqc(responseItems);
            notifyOnlineRequired();
        } else {
            iccWrapper.setDataAac(responseItems);
            notifyDeclined();
        }
    }

    private void notifyDeclined() {
        if (cardProcessingListener != null) {
            cardProcessingListener.onTransactionEnded(this, transaction);
        }
    }

    private void handleFailed(MiuraResponseTransactionFailed failed) {
        // Maps the failure reason into the inherited fields that handleAbort reads later. CANCELED
        // sets only cancelReason, ERROR sets emvErrorType and fallbackStatus, and any unlisted
        // reason becomes FAILED with neither set.
        switch (failed.getReason()) {
            case NoSmartCard: {
                this.result = ChainResult.CANCELED;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.CARD_REMOVED;
                break;
            }
            case UserCanceled: {
                this.result = ChainResult.CANCELED;
                this.cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
                break;
            }
            case UnsupportedCard: {
                this.result = ChainResult.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED;
                // Unsupported cards and ICC read errors allow fallback; a card that is not
                // responding does not.
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            }
            case ICCReadError: {
                this.result = ChainResult.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.ALLOWED;
                break;
            }
            case InvalidCardOrNoCardResponse: {
                this.result = ChainResult.ERROR;
                this.emvErrorType = AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING;
                this.fallbackStatus = AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED;
                break;
            }
            default: {
                this.result = ChainResult.FAILED;
                break;
            }
        }
        // Sent after the fields are set, so handleAbort sees the final result when the abort
        // response arrives.
        sendAbortAfterFailure();
    }

    private void sendAbortAfterFailure() {
        // State is changed before the command is sent, so that processResponse accepts the
        // matching abort response.
        state = ChainState.AWAITING_TRANSACTION_ABORT;
        FirmwareInfoCommand firmwareCommand = new FirmwareInfoCommand();
        MiuraMessage miuraMessage = firmwareCommand.toMessage();
        accessory.sendData(miuraMessage.serialize());
    }

    private void handleAbort() {
        // RESULT_OK only logs an error and makes no listener callback. A result outside the four
        // checked values also produces no callback.
        if (this.result == ChainResult.RESULT_OK) {
            Log.e("MiuraEmvTransactionChainHandler", "Abort transaction reached with handler result ok!");
        } else if (this.result == ChainResult.CANCELED) {
            notifyCanceled();
        } else if (this.result == ChainResult.ERROR) {
            notifyError();
        } else if (this.result == ChainResult.FAILED) {
            notifyFailed();
        }
    }

    private void notifyCanceled() {
        if (cardProcessingListener != null) {
            cardProcessingListener.onTransactionCancelled(this, transaction, cancelReason);
        }
    }

    private void notifyError() {
        if (cardProcessingListener != null) {
            cardProcessingListener.onEmvError(this, transaction, emvErrorType, fallbackStatus);
        }
    }

    private void notifyFailed() {
        if (cardProcessingListener != null) {
            // Every FAILED outcome is reported as ACCESSORY_ERROR, whatever the original failure
            // reason was.
            cardProcessingListener.onTransactionError(this, transaction, new DefaultMposError(ErrorType.ACCESSORY_ERROR));
        }
    }

    private void notifyOnlineRequired() {
        if (cardProcessingListener != null) {
            // Reached from handleDeclined when the transaction was aborted during the TRM stage.
            cardProcessingListener.onTransactionStarted(this, transaction);
        }
    }

    @Override
    public void notifyError(DefaultMposError defaultMposError) {
        if (listener != null) {
            listener.onError(this, defaultMposError);
        }
    }

    private void applyIccSchemeData(ArrayList items) {
        PrimitiveTlv schemeTlv = TLVHelper.findFirstPrimitiveItemInArray(TagDedicatedFileName.TAG_BYTES, items);
        // An empty array stands for a missing or empty dedicated file name. It is still passed to
        // CardHelper.schemeForAid and stored as the application identifier.
        byte[] schemeData = new byte[0];
        if (TLVHelper.isTlvNotNullAndContainsValue(schemeTlv)) {
            schemeData = schemeTlv.getValue();
        }
        PaymentDetailsScheme scheme = CardHelper.schemeForAid(schemeData);

        DefaultPaymentDetails paymentDetails = ((DefaultPaymentDetails)this.transaction.getPaymentDetails());
        // Marks the card source as ICC and sets the scheme directly on the payment details, where
        // sendSetTerminalIdCommand reads it.
        paymentDetails.setSource(PaymentDetailsSource.ICC);
        paymentDetails.setScheme(scheme);

        IccInformation iccInfo = MiuraPaymentAccessory.extractIccInformationFromIccData(items);
        PaymentDetailsIccWrapper iccWrapper =
                new PaymentDetailsIccWrapper(paymentDetails);
        iccWrapper.setApplicationIdentifier(schemeData);
        iccWrapper.setIccInformation(iccInfo);
    }

    private void applyIccData(ArrayList items) {
        PrimitiveTlv aidTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationIdentifier.TAG_BYTES, items);
        PrimitiveTlv appLabelTlv = TLVHelper.findFirstPrimitiveItemInArray(TagApplicationLabel.TAG_BYTES, items);
        PrimitiveTlv prefAppNameTlv = TLVHelper.findFirstPrimitiveItemInArray(TagPreferredApplicationNameISOLatin1.TAG_BYTES, items);
        PrimitiveTlv issuerCodeTlv = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerCodeTableIndex.TAG_BYTES, items);

        // An absent or empty AID tag leaves this as an empty array, which is logged and stored as
        // is.
        byte[] aidData = new byte[0];
        if (TLVHelper.isTlvNotNullAndContainsValue(aidTlv)) {
            aidData = aidTlv.getValue();
        }
        String label;
        // The preferred name is used only when it is present, the issuer code table index is
        // present, and that index reads as "1". Otherwise the application label is used if
        // present, and as a last resort a name derived from the AID.
        if (TLVHelper.isTlvNotNullAndContainsValue(prefAppNameTlv) &&
                TLVHelper.isTlvNotNullAndContainsValue(issuerCodeTlv) &&
                "1".equalsIgnoreCase(TagIssuerCodeTableIndex.wrap(issuerCodeTlv).getValueAsString())) {
            label = TagPreferredApplicationNameISOLatin1.wrap(prefAppNameTlv).getValueAsString();
        } else if (TLVHelper.isTlvNotNullAndContainsValue(appLabelTlv)) {
            label = TagApplicationLabel.wrap(appLabelTlv).getValueAsString();
        } else {
            label = CardHelper.nameForAID(aidData);
        }

        Log.d("MiuraEmvTransactionChainHandler", "got applicationId: " + ByteHelper.toHexShortString(aidData));
        Log.d("MiuraEmvTransactionChainHandler", "label: " + label);


        IccInformation iccInfo = MiuraPaymentAccessory.extractIccInformationFromIccData(items);
        PaymentDetailsIccWrapper iccWrapper =
                new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        // Overwrites the identifier set by applyIccSchemeData with the AID tag value, or with an
        // empty array if the tag is missing.
        iccWrapper.setApplicationIdentifier(aidData);
        iccWrapper.setApplicationName(label);
        iccWrapper.setIccInformation(iccInfo);
    }

    /**
     * Finds the first transaction-type tag in a copy stripped with class 3, but replaces matching
     * entries, compared with equals, in the caller's items list. Nothing changes unless the
     * transaction type is REFUND.
     */
    public void replaceRefundTransactionTypeTag(ArrayList items) {
        TlvObject[] responseItems = TLVHelper.stripAllTagsWithClass(items, (byte) 3);

        TLVHelper.serializeFlatTlvObjects(responseItems);

        // Hack: Replace tag 9C with 20 if tx is refund
        PrimitiveTlv primitive = TLVHelper.findFirstPrimitiveItemInArray(TagTransactionType.TAG_BYTES, responseItems);
        if (primitive != null) {
            if (TransactionType.REFUND.equals(transaction.getType())) {
                for (int i = 0; i < items.size(); i++) {
                    TlvObject tlvObject = (TlvObject)items.get(i);
                    if (tlvObject.equals(primitive)) {
                        Log.t("MiuraEmvTransactionChainHandler", "Replacing charge with refund transaction type tag");
                        items.set(i, TagTransactionType.create("20"));
                    }
                }
            }
        }
    }

}
