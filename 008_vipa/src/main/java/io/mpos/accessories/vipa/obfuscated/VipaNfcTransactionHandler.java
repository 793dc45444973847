package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.displayupdate.infoscreen.AdditionalInfo;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.accessories.vipa.util.AidOrDfNameExtractor;
import io.mpos.accessories.vipa.util.CurrencyWrapperFactory;
import io.mpos.accessories.vipa.util.DefaultCurrencyWrapperFactory;
import io.mpos.accessories.vipa.util.TerminalFeature;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.config.DelayConfigKt;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.util.ConsumerChoiceHelper;
import io.mpos.specs.helper.PreferredLanguageExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionApproved;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateTransactionDeclined;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * This is the main business logic module for NFC transactions.
 *
 * This module evaluates the communication with the Vipa, starting from the start command to the
 * actual result.
 */
public final class VipaNfcTransactionHandler implements VipaCommandModule {

    private final EnumSet<ProcessingOptions.Behavior> processingOptions;

    private CurrencyWrapperFactory currencyConverter;
    private CardInfoParser cardInfoParser;
    private IccTransactionUpdater iccTransactionUpdater;
    private VipaStatusWordHandler statusWordHandler;

    private Date date;
    private DefaultTransaction transaction;
    private EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces;
    private VipaAccessoryIo terminal;
    private TransactionFlowListener callback;

    private boolean magstripeUsed;
    private CardReadResult cardReadResult;
    private boolean consumerChoiceRequested;
    private boolean aborted;
    private AbstractCardProcessingModule.CancelReason cancelReason;
    private boolean processing;
    private UserInputMessage.Selection selection;
    private VipaResponse response;
    private ExpectedResponse expected;
    private AdditionalInfo additionalInfo;
    private boolean cancelSent;

    public VipaNfcTransactionHandler(DefaultCurrencyWrapperFactory currencyConverter, CardInfoParser cardInfoParser,
                                     IccTransactionUpdater iccTransactionUpdater, VipaStatusWordHandler statusWordHandler,
                                     Date date, DefaultTransaction transaction, EnumSet activeInterfaces, VipaAccessoryIo terminal,
                                     EnumSet processingOptions, TransactionFlowHandler callback) {
        this.currencyConverter = currencyConverter;
        this.cardInfoParser = cardInfoParser;
        this.iccTransactionUpdater = iccTransactionUpdater;
        this.statusWordHandler = statusWordHandler;
        this.date = date;
        this.transaction = transaction;
        this.activeInterfaces = activeInterfaces;
        this.terminal = terminal;
        this.processingOptions = processingOptions;
        this.callback = callback;
        selection = null;
        additionalInfo = new AdditionalInfo(DelayConfigKt.delayConfigDefault());
    }

    @Override
    public Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new SolicitedEmptyMessage(),
            new CardStatusMessage(), new UnsolicitedStatusMessage(), new UserInputMessage(),
            new OnlineAuthorisationExtractor(), new TransactionApprovedParser(), new TransactionDeclinedParser(),
            new GeneralTemplateExtractor(), new FileTemplateExtractor(), new UnsolicitedEmptyMessage());
    }

    @Override
    public void start() {
        terminal.send(new ActiveInterfaceCommand(activeInterfaces));

        LocalizationPromptParameters localizationPromptParameters = new LocalizationPromptParameters.Builder(LocalizationPrompt.PAYMENT_OPTIONS)
                .initFromPaymentAccessory(terminal.getAccessory())
                .build();
        String[] localizationArray = LocalizationServer.getInstance().getLocalizationArray(localizationPromptParameters);

        String consumerChoiceSelectionTitle = localizationArray[0];
        TransactionApduCommand.TransactionParams.TransactionParamsBuilder paramsBuilder = new TransactionApduCommand.TransactionParams.TransactionParamsBuilder()
                .setType(transaction.getType())
                .setAmount(transaction.getAmount())
                .setExponent(120)
                .setDate(date)
                .setAlternateP1(((DefaultPaymentDetails) transaction.getPaymentDetails()).getForceZeroCvmLimit());
        if(ConsumerChoiceHelper.isConsumerChoiceEnabled(processingOptions, transaction)) {
            paramsBuilder.setBackspaceTitle(consumerChoiceSelectionTitle);
        }
        TransactionApduCommand.TransactionParams paramsForTransaction = paramsBuilder.build();

        boolean shouldSendMainScreenInfo = terminal.getAccessory().isTerminalFeatureEnabled(TerminalFeature.UI_CHANGES_Q3_2021);
        CurrencyWrapper currencyWrapper = currencyConverter.create(transaction.getCurrency());
        TransactionApduCommand transactionApduCommand = new TransactionApduCommand(currencyWrapper, paramsForTransaction, shouldSendMainScreenInfo);
        terminal.send(transactionApduCommand);
    }

    @Override
    public void handleResponse(VipaResponse response, ExpectedResponse expected) {
        if (expected instanceof CardStatusMessage) {
            // We are already in processing mode.
            if (processing){
                return;
            }

            CardStatusMessage cardInfoMessage = (CardStatusMessage) expected;
            CardReadResult cardReadResult = cardInfoParser.parseCardInfo(response.getTlv(), cardInfoMessage);
            if (cardReadResult.isError()) {
                Log.i("VipaNfcTransactionHandler", "received incomplete swipe, ignoring it");
                return;
            }

            if (cardReadResult.isCardPresent()) {
                this.cardReadResult = cardReadResult;
            }

            requestNextStep();
            return;
        }

        if (expected instanceof SolicitedEmptyMessage) {
            if (aborted) {
                finishWithCancelReason();
                return;
            }

            consumerChoiceRequested = true;

            requestNextStep();
            return;
        }

        if (expected instanceof UnsolicitedStatusMessage) {
            finishWithCancelReason();
            return;
        }

        if (expected instanceof UserInputMessage) {
            // We are already in processing mode.
            if (processing){
                return;
            }

            UserInputMessage cancelNfcTransaction = (UserInputMessage) expected;
            selection = UserInputMessage.parseSelection(response.getTlv());

            switch(selection) {
                case CANCEL:
                    cancel();
                    break;
                case BACKSPACE:
                    if(ConsumerChoiceHelper.isConsumerChoiceEnabled(processingOptions, transaction)) {
                        terminal.send(new VipaStatusCommand());
                    }
            }

            return;
        }

        if (expected instanceof OnlineAuthorisationExtractor) {
            this.response = response;
            this.expected = expected;

            runWithLanguage(response, this::handleOnlineAuthorisationRequired);

            return;
        }

        if (expected instanceof TransactionDeclinedParser) {
            if (aborted || cardReadResult != null){
                return;
            }

            processing = true;

            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            if (!magstripeUsed) {
                paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);
                byte[] applicationId = AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateTransactionDeclined.TAG_BYTES);
                iccTransactionUpdater.applyApplicationId(transaction, applicationId);
            }
            iccTransactionUpdater.applyAac(transaction, response.getTlv(), (TransactionDeclinedParser) expected);

            callback.onDeclined(this, transaction, additionalInfo);

            return;
        }

        if (expected instanceof TransactionApprovedParser) {
            if (aborted || cardReadResult != null){
                return;
            }

            processing = true;

            this.response = response;
            this.expected = expected;
            runWithLanguage(response, this::handleRefundApproval);

            return;
        }

        if (expected instanceof GeneralTemplateExtractor) {
            if (aborted || cardReadResult != null){
                return;
            }

            processing = true;

            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            paymentDetails.setSource(PaymentDetailsSource.NFC_MAGSTRIPE);

            GeneralTemplateExtractor generalTemplateExtractor = (GeneralTemplateExtractor) expected;
            byte[] applicationId = AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), MagstripeTransactionTemplate.TAG);
            iccTransactionUpdater.applyMagstripe(transaction, response.getTlv(), (GeneralTemplateExtractor) expected);
            iccTransactionUpdater.applyApplicationId(transaction, applicationId);

            magstripeUsed = true;

            callback.onAdditionalInfo(transaction, null);

            return;
        }

        if (expected instanceof FileTemplateExtractor) {
            if (aborted || cardReadResult != null){
                return;
            }

            processing = true;

            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            paymentDetails.setSource(PaymentDetailsSource.NFC_MAGSTRIPE);

            FileTemplateExtractor fileTemplateExtractor = (FileTemplateExtractor) expected;
            byte[] applicationId = AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), NfcMagstripeRefundTemplate.TAG_BYTES);
            iccTransactionUpdater.applyApplicationId(transaction, applicationId);
            iccTransactionUpdater.applyFileTemplate(transaction, response.getTlv(), (FileTemplateExtractor) expected);
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

            magstripeUsed = true;

            callback.onAdditionalInfo(transaction, null);

            return;
        }

        if (expected instanceof UnsolicitedEmptyMessage) {
            if (magstripeUsed) {
                if (transaction.getStatus() == TransactionStatus.PENDING ||
                        transaction.getStatus() == TransactionStatus.APPROVED ||
                transaction.getStatus() == TransactionStatus.ACCEPTED) {
                    callback.onApproved(this, transaction);
                } else if (transaction.getStatus() == TransactionStatus.ERROR){
                    callback.onFailure(this, transaction, transaction.getError());
                }
                else {
                    callback.onDeclined(this, transaction, null);
                }
            }
            return;
        }
    }

    @Override
    public void handleError(VipaResponse response) {
        VipaStatusWordHandler.dispatchErrorForStatusWord(response.getSw1(), response.getSw2(), this, transaction, callback);
    }

    @Override
    public void onFailure(MposError error) {
    }

    private void cancel() {
        if (aborted) {
            cancelReason = AbstractCardProcessingModule.CancelReason.USER_CANCELED;
            return;
        }

        // a repeated cancel request finishes the transaction directly
        if(cancelSent) {
            callback.onCancelled(this, transaction, AbstractCardProcessingModule.CancelReason.USER_CANCELED);
        } else {
            cancelSent = true;
            terminal.send(new VipaStatusCommand());
        }
    }

    private void finishWithCancelReason() {
        if (cancelReason != null) {
            callback.onCancelled(this, transaction, cancelReason);
        } else if (UserInputMessage.Selection.CANCEL.equals(selection)) {
            cancel();
        } else if (cardReadResult != null) {
            callback.onCardRead(this, transaction, cardReadResult.getCardType(), cardReadResult.getMagstripeInformation());
        } else if (UserInputMessage.Selection.BACKSPACE.equals(selection)
                && ConsumerChoiceHelper.isConsumerChoiceEnabled(processingOptions, transaction)) {
            callback.onManualApplicationSelection(this, transaction);
        } else {
            Log.w("VipaNfcTransactionHandler", "Got a VipaCancelNfcTransactionResponseDef message without having received card data prior or a cancel reason.");
        }
    }

    private void handleRefundApproval() {
        if (this.transaction.getType() == TransactionType.REFUND){
            Log.e("VipaNfcTransactionHandler", "handling refund approval");
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.NFC_ICC);
            byte[] applicationId = AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateTransactionApproved.TAG_BYTES);
            iccTransactionUpdater.applyArqc(transaction, response.getTlv(), (TransactionApprovedParser) expected);
            iccTransactionUpdater.applyApplicationId(transaction, applicationId);

            PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = ((DefaultPaymentDetails) transaction.getPaymentDetails()).getCustomerVerificationDetailed();
            if (customerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN) {
                magstripeUsed = true;
                callback.onPinRequested(transaction);
            }
            else{
                magstripeUsed = true;
                callback.onAdditionalInfo(transaction, null);
            }
        }
        else {
            if (!magstripeUsed) {
                ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.NFC_ICC);
                byte[] applicationId = AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateTransactionApproved.TAG_BYTES);
                iccTransactionUpdater.applyApplicationId(transaction, applicationId);
            }
            iccTransactionUpdater.applyTc(transaction, response.getTlv(), (TransactionApprovedParser) expected);
            callback.onApproved(this, transaction);
        }
    }

    private void requestNextStep() {
        if (!aborted && consumerChoiceRequested && cardReadResult != null) {
            aborted = true;
            terminal.send(new VipaStatusCommand());
        }
    }

    public void setTransaction(DefaultTransaction transaction){
        this.transaction = transaction;
    }

    public void handleGatewayResult(DefaultTransaction transaction, boolean success){

        TransactionStatus status = transaction.getStatus();
        if (!success) {
            callback.onDeclined(this, transaction, null);
            return;
        }
        switch (status){
            case APPROVED:
                callback.onApproved(this, transaction);
                break;
            case DECLINED:
                callback.onDeclined(this, transaction, null);
                break;
            case ERROR:
            case ACCEPTED:
            case PENDING:
            case ABORTED:
            case INCONCLUSIVE:
            case INITIALIZED:
            case UNKNOWN:
                callback.onFailure(this, transaction, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The gateway return with an invalid transaction state"));
        }
    }

    private void runWithLanguage(VipaResponse response, Runnable runnable) {

        List requestedLanguageList = PreferredLanguageExtractor.extract(response.getTlv());
        List supportedLanguagesByTerminal = terminal.getAccessory().getCardAppConfiguration().getPwSupportedLocales();

        if (processingOptions.contains(ProcessingOptions.Behavior.USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS)
                && !requestedLanguageList.isEmpty() && !supportedLanguagesByTerminal.isEmpty()) {
            callback.onSwitchToShopperLanguage(requestedLanguageList, supportedLanguagesByTerminal, runnable);
        } else {
            runnable.run();
        }
    }

    private void handleOnlineAuthorisationRequired() {
        if (aborted || cardReadResult != null){
            return;
        }

        processing = true;

        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.NFC_ICC);

        OnlineAuthorisationExtractor onlineAuthorisationExtractor = (OnlineAuthorisationExtractor) expected;
        byte[] applicationId = AidOrDfNameExtractor.extractAidOrDfName(response.getTlv(), TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES);
        iccTransactionUpdater.applyArqc(transaction, response.getTlv(), (OnlineAuthorisationExtractor) expected);
        iccTransactionUpdater.applyApplicationId(transaction, applicationId);

        if (!callback.shouldContinueAfterIdentification(transaction)) {
            callback.onIdentified(this, transaction);
            return;
        }

        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = paymentDetails.getCustomerVerificationDetailed();
        if (customerVerificationDetailed == PaymentDetailsCustomerVerificationDetailed.ONLINE_PIN) {
            magstripeUsed = true;
            callback.onPinRequested(transaction);
        }
        else{
            magstripeUsed = true;
            callback.onAdditionalInfo(transaction, additionalInfo);
        }
    }
}
