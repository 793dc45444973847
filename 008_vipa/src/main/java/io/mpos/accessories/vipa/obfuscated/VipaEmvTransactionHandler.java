/*
 * Runs one contact card transaction as a chain of terminal answers. start sends the first request;
 * each matched answer reaches handleResponse, which either sends the next command or reports to
 * the listener. The applicationSelected flag is the only state that tells the two E2 answers
 * apart. transaction is the object every step fills with the card's data. Where handleResponse
 * returns without sending, as for DCC, online PIN and online authorisation, the terminal waits
 * until a call from outside, such as continueRefund, moves it on.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.accessories.vipa.util.AidOrDfNameExtractor;
import io.mpos.accessories.vipa.util.CurrencyWrapperFactory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.config.DelayConfigKt;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.evaluator.AidEvaluator;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagApplicationList;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionDeclined;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * The contact EMV transaction, the twin of {@link VipaNfcTransactionHandler} for an inserted card.
 *
 * The transaction starts with the card's applications asked for (DE D1 with the application list retrieved). The
 * terminal answers with them (E2{4F, 50, 87}...); the host picks the application that the AID evaluator allows,
 * first by priority, and continues with it (DE D2). The terminal reads the card and asks again (E2 with the card's
 * data): the card is identified, the caller may stop there or offer DCC (then continueTransactionWithDccSelection
 * continues with the amount), else the host continues with the transaction's type. The card then asks to go online
 * (E4, the ARQC: online PIN first if the card wants it), or approves (E3) or declines (E5) offline; after the online
 * authorisation the host's decision (VipaOnlineResultHandler) gives E3 or E5.
 */
public final class VipaEmvTransactionHandler implements VipaCommandModule {

    private final CurrencyWrapperFactory currencyWrapperFactory;
    private final IccTransactionUpdater iccTransactionUpdater;
    private final Date date;
    private final VipaAccessoryIo terminal;
    private final AidEvaluator aidEvaluator;
    private final EnumSet<ProcessingOptions.Behavior> processingOptions;
    private final TransactionFlowListener callback;
    /**
     * One object, built once with the default delay settings, is handed to both onAdditionalInfo
     * and onDeclined, so the listener sees the same instance throughout the transaction.
     */
    private final AdditionalInfo additionalInfo = new AdditionalInfo(DelayConfigKt.delayConfigDefault());

    /**
     * Not final because continueRefund replaces it; later callbacks and the status-word dispatch
     * in handleError then use the replaced object.
     */
    private DefaultTransaction transaction;
    /**
     * False until selectApplication sends the chosen application; after that, the next
     * ApplicationListParser match is the card's data and goes to continueAfterIdentification. It
     * stays false when no application is allowed.
     */
    private boolean applicationSelected;

    public VipaEmvTransactionHandler(CurrencyWrapperFactory currencyWrapperFactory, IccTransactionUpdater iccTransactionUpdater,
                                     VipaStatusWordHandler statusWordHandler, Date date, DefaultTransaction transaction,
                                     VipaAccessoryIo terminal, AidEvaluator aidEvaluator,
                                     EnumSet<ProcessingOptions.Behavior> processingOptions, TransactionFlowHandler callback) {
        this.currencyWrapperFactory = currencyWrapperFactory;
        this.iccTransactionUpdater = iccTransactionUpdater;
        this.date = date;
        this.transaction = transaction;
        this.terminal = terminal;
        this.aidEvaluator = aidEvaluator;
        this.processingOptions = processingOptions;
        this.callback = callback;
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        // A new list on each call. A SolicitedEmptyMessage is matched here, but handleResponse has
        // no branch for it, so such an answer is taken without any action.
        return Arrays.asList(new ApplicationListParser(), new OnlineAuthorisationExtractor(),
                new TransactionApprovedParser(), new TransactionDeclinedParser(), new SolicitedEmptyMessage());
    }

    @Override
    public void start() {
        // A transaction whose type is overwritten to refund is asked for as a refund too, so the
        // terminal gets the same type that isRefund reports later.
        TransactionType type = isRefund() ? TransactionType.REFUND : TransactionType.CHARGE;
        terminal.send(new ApplicationListApduCommand(type, transaction.getAmount(),
                currencyWrapperFactory.create(transaction.getCurrency()), date, TagApplicationList.ApplicationListAction.RETRIEVE));
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expected) {
        if (expected instanceof ApplicationListParser) {
            // Both E2 answers carry this template. Only the first is parsed for applications here;
            // the second passes the whole response on, and its data is extracted again there.
            ConstructedTlv decisionRequired = TagExtractor.extractFirstTemplate(TagMpiVipaTemplateDecisionRequired.TAG_BYTES, response.getTlv());
            if (!applicationSelected) {
                selectApplication(((ApplicationListParser) expected).parseApplications(decisionRequired));
            } else {
                continueAfterIdentification(response, (ApplicationListParser) expected);
            }
        } else if (expected instanceof OnlineAuthorisationExtractor) {
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            paymentDetails.setSource(PaymentDetailsSource.ICC);
            iccTransactionUpdater.applyArqc(transaction, response.getTlv(), (OnlineAuthorisationExtractor) expected);
            iccTransactionUpdater.applyApplicationId(transaction,
                    AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES));
            // The card's verification method decides the pause: with online PIN the listener asks
            // for the PIN before authorising, otherwise it only gets the additional info.
            if (paymentDetails.getCustomerVerificationDetailed() == PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN) {
                callback.onPinRequested(transaction);
            } else {
                callback.onAdditionalInfo(transaction, additionalInfo);
            }
        } else if (expected instanceof TransactionApprovedParser) {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.ICC);
            // The approved E3 answer gives the TC; the AID is read from that same template, not
            // from an earlier one.
            iccTransactionUpdater.applyTc(transaction, response.getTlv(), (TransactionApprovedParser) expected);
            iccTransactionUpdater.applyApplicationId(transaction,
                    AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateTransactionApproved.TAG_BYTES));
            callback.onApproved(this, transaction);
        } else if (expected instanceof TransactionDeclinedParser) {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.ICC);
            // The AAC of the declined E5 answer, with the AID read from the E5 template.
            iccTransactionUpdater.applyAac(transaction, response.getTlv(), (TransactionDeclinedParser) expected);
            iccTransactionUpdater.applyApplicationId(transaction,
                    AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateTransactionDeclined.TAG_BYTES));
            callback.onDeclined(this, transaction, additionalInfo);
        }
    }

    private void selectApplication(List<DefaultApplicationInformation> applications) {
        List<DefaultApplicationInformation> allowed = new ArrayList<>();
        for (DefaultApplicationInformation application : applications) {
            // With no evaluator every application is allowed; the AID is stored as hex text and
            // turned into bytes for the check.
            if (aidEvaluator == null || aidEvaluator.isAllowed(ByteHelper.fromHexString(application.getApplicationIdentifier()))) {
                allowed.add(application);
            }
        }
        // If nothing is allowed, the card is reported as not supported with no fallback, and
        // nothing is sent to the terminal.
        if (allowed.isEmpty()) {
            callback.onEmvError(this, transaction, AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED,
                    AbstractCardProcessingModule.FallbackStatus.NOT_ALLOWED);
            return;
        }
        // priority 1 is the highest; an application without priority comes after those with one
        allowed.sort(Comparator.comparing(application -> application.getIndex() == null || (application.getIndex() & 0x0F) == 0 ? Integer.MAX_VALUE : application.getIndex() & 0x0F));
        // Set before sending, so the terminal's next E2 answer is taken as the card's data and not
        // as a second application list.
        applicationSelected = true;
        // Only the first application in the sorted order is offered to the terminal.
        terminal.send(TransactionCommand.fromApplications(Collections.singletonList(allowed.get(0))));
    }

    private void continueAfterIdentification(VipaResponse response, ApplicationListParser parser) {
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.ICC);
        // The parser takes the card's data from the E2 answer; the AID comes from its
        // decision-required template.
        iccTransactionUpdater.applyArqc(transaction, response.getTlv(), parser);
        iccTransactionUpdater.applyApplicationId(transaction,
                AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateDecisionRequired.TAG_BYTES));
        // When the caller stops at identification, the transaction is reported and no command
        // follows.
        if (!callback.shouldContinueAfterIdentification(transaction)) {
            callback.onIdentified(this, transaction);
            return;
        }
        // Returns without sending, so the terminal stays at this step.
        if (callback.shouldShowDccSelection(transaction)) {
            // the caller asks the cardholder, then continueTransactionWithDccSelection continues
            return;
        }
        // Both commands carry the offline flag taken from the transaction's mode.
        boolean offline = transaction.getMode() == TransactionMode.OFFLINE;
        if (isRefund()) {
            // Refunds also carry the accessory's refund type.
            terminal.send(TransactionCommand.fromTransactionType(offline, terminal.getAccessory().getRefundType()));
        } else {
            terminal.send(TransactionCommand.offlineOnly(offline));
        }
    }

    /**
     * The host's answer to a refund: the terminal is told the decision, and the caller the outcome.
     */
    public void continueRefund(DefaultTransaction transaction, boolean onlineResult) {
        this.transaction = transaction;
        // Worked example: an online result of true with a status of DECLINED is still a decline.
        boolean approved = onlineResult && transaction.getStatus() == io.mpos.transactions.TransactionStatus.APPROVED;
        // The decision is sent without further data, and the outcome is reported straight after
        // sending rather than on the terminal's answer.
        terminal.send(TransactionCommand.fromDecision(approved, null, null, null, null));
        if (approved) {
            callback.onApproved(this, transaction);
        } else {
            callback.onDeclined(this, transaction, null);
        }
    }

    private boolean isRefund() {
        return transaction.getType() == TransactionType.REFUND || transaction.isOverwriteTypeToRefund();
    }

    @Override
    public void handleError(VipaResponse response) {
        // Status words go to the shared dispatcher together with this handler, the current
        // transaction and the listener.
        VipaStatusWordHandler.dispatchErrorForStatusWord(response.getSw1(), response.getSw2(), this, transaction, callback);
    }

    @Override
    public void onFailure(MposError error) {
        callback.onFailure(this, transaction, error);
    }
}
