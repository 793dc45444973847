/*
 * Drives a tip-entry flow on the accessory by chaining requests on a shared interaction component.
 * The flow can show an optional "add tip?" confirmation, then a number entry for either the tip or
 * the total, then a maximum-amount check that shows a warning and loops back after a pause, then
 * an optional total confirmation. Each exit from a screen's listener goes through
 * showIdleThenFinish. That method shows the idle screen and then reports success, abort or failure
 * to the stored listener before resetting state. The busy flag rejects a second askForTip. The
 * aborted flag is checked before each new screen so an abort ends the flow instead of continuing
 * it.
 */
package io.mpos.accessories.miura.components;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener2;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.input.parameters.AskForTipParameters;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.GenericInteractionComponentListener;
import io.mpos.accessories.components.interaction.InteractionComponent;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.progress.ProgressBar;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

public final class MiuraTippingComponent implements TippingAccessoryComponent {

    private MiuraPaymentAccessory accessory;
    /**
     * Performs every screen of the flow; its busy state decides how abort() ends the flow.
     */
    InteractionComponent interactionComponent;
    /**
     * busy stays true from askForTip until resetState runs. aborted is set by abort() and makes
     * the next step end the flow instead of opening a screen.
     */
    private boolean busy, aborted;
    /**
     * Cleared by resetState, so a finish that arrives after a reset notifies nobody.
     */
    AskForTipListener2 listener;

    public MiuraTippingComponent(MiuraPaymentAccessory accessory, InteractionComponent interactionComponent) {
        this.accessory = accessory;
        this.interactionComponent = interactionComponent;
    }

    @Override
    public final AccessoryComponentType getType() {
        return AccessoryComponentType.TIPPING;
    }

    @Override
    public final boolean isBusy() {

        return this.busy;

    }

    @Override
    public final void askForTip(final AskForTipParameters parameters, final AskForTipListener2 listener) {

        // A second request fails immediately, if it has a listener, and does not replace the
        // stored listener of the running flow.
        if (this.busy) {

            if (listener != null) {
                listener.failure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Asking for tip already in progress!"));
            }
            return;

        }

        this.busy = true;

        this.listener = listener;

        showTipPrompt(parameters);

    }

    @Override
    public final void abort() {

        // Ignored when no flow runs or an abort is already pending, so repeated calls do not
        // finish the flow twice.
        if (!this.busy || this.aborted) {

            return;

        }

        this.aborted = true;

        // A busy screen is cancelled; if its listener later starts another step, the aborted flag
        // makes that step finish instead. With no screen active there is no pending callback, so
        // the flow is finished here as aborted, with both result and error null.
        if (this.interactionComponent.isBusy()) {

            this.interactionComponent.abort();

        } else {

            showIdleThenFinish(null, null);

        }

    }

    private void showTipPrompt(final AskForTipParameters parameters) {

        // Without the add-tip screen the flow goes straight to amount entry.
        if (!parameters.isShowAddTipConfirmationScreen()) {

            askForTipAmount(parameters);
            return;

        }

        final BigDecimal transactionAmount = parameters.getTransactionAmount();
        final Currency currency = parameters.getCurrency();
        // The transaction amount, formatted with its currency, is the only argument of the
        // localized add-tip prompt.
        final String formattedAmount = new CurrencyWrapper(currency).formatAmountAndCurrency(transactionAmount);
        LocalizationPromptParameters localizationParameters = new LocalizationPromptParameters.Builder(LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION)
                .initFromPaymentAccessory(this.accessory)
                .arguments(new String[]{formattedAmount})
                .build();
        String[] centeredLocalization = LocalizationServer.getInstance().getCenteredLocalizationArray(localizationParameters);

        showTipConfirmation(centeredLocalization, parameters);

    }

    private void showTipConfirmation(String[] text, final AskForTipParameters parameters) {

        // Checked before each screen so an abort that landed between screens ends the flow with
        // the idle screen instead of opening a new prompt.
        if (this.aborted) {

            showIdleThenFinish(null, null);
            return;

        }

        // The idle screen is left to showIdleThenFinish, which shows it once when the whole flow
        // ends.
        AskForConfirmationInteractionParameters confirmationParameters = new InteractionParameters.Builder()
                .askForConfirmation(text)
                .showIdleScreen(false)
                .build();
        this.interactionComponent.askForConfirmation(confirmationParameters, new AskForConfirmationListener() {
            @Override
            public final void success(ConfirmationKey key) {
                // OK moves on to amount entry; CANCEL ends the flow as aborted.
                switch (key) {

                    case OK:
                        askForTipAmount(parameters);
                        break;

                    case CANCEL:
                        showIdleThenFinish(null, null);
                        break;

                }
            }

            @Override
            public final void aborted() {

                // An aborted screen ends the flow as aborted, and a failure ends it with that
                // error, both after the idle screen.
                showIdleThenFinish(null, null);

            }

            @Override
            public final void failure(MposError error) {

                showIdleThenFinish(null, error);

            }
        });

    }

    private void showTotalConfirmation(String[] text, final AskForTipParameters parameters, final BigDecimal amount) {

        if (this.aborted) {

            showIdleThenFinish(null, null);
            return;

        }

        AskForConfirmationInteractionParameters confirmationParameters = new InteractionParameters.Builder()
                .askForConfirmation(text)
                .showIdleScreen(false)
                .build();
        this.interactionComponent.askForConfirmation(confirmationParameters, new AskForConfirmationListener() {
            @Override
            public final void success(ConfirmationKey key) {
                switch (key) {

                    case OK:
                        // Finishes with the amount passed in. In tip mode that is the tip; in
                        // total mode it is the entered total, not the difference.
                        showIdleThenFinish(amount, null);
                        break;

                    case CANCEL:
                        // cancel results in asking for the amount again; if the 'add tip' screen is enabled, it is shown
                        // before hand
                        if (parameters.isShowAddTipConfirmationScreen()) {
                            // The add-tip text is not kept, so it is rebuilt from the transaction
                            // amount before the flow starts over.
                            showTipConfirmation(buildPromptLines(parameters.getTransactionAmount(), parameters.getCurrency(),
                                    LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION), parameters);
                        } else {
                            askForTipAmount(parameters);
                        }
                        break;

                }
            }

            @Override
            public final void aborted() {

                showIdleThenFinish(null, null);

            }

            @Override
            public final void failure(MposError error) {

                showIdleThenFinish(null, error);

            }
        });
    }

    final void askForTipAmount(final AskForTipParameters parameters) {

        if (this.aborted) {

            showIdleThenFinish(null, null);
            return;

        }

        Integer integerDigits = parameters.getIntegerDigits();
        Integer fractionDigits = parameters.getFractionDigits();

        // If either digit count is missing, both are replaced, even a count that was given: six
        // integer digits and the currency exponent as fraction digits. For example, an exponent of
        // 2 allows up to 999999.99.
        if (integerDigits == null || fractionDigits == null) {

            integerDigits = 6;

            CurrencyWrapper currencyWrapper = new CurrencyWrapper(parameters.getCurrency(), this.accessory.getLocale());
            fractionDigits = currencyWrapper.getExponent();

        }

        BigDecimal defaultAmount = parameters.getSuggestedAmount();
        // With no suggested amount and zero-defaults-to-transaction set, the field defaults to 0.
        // In total mode, confirming that 0 makes handleEnteredAmount ask again with parameters
        // built from the transaction amount.
        if (parameters.isZeroAmountDefaultsToTransactionAmount() && parameters.getSuggestedAmount() == null) {

            defaultAmount = BigDecimal.ZERO;

        }

        InteractionPrompt interactionPrompt;
        if (parameters.isAskForTotalAmount()) {

            interactionPrompt = InteractionPrompt.ENTER_TOTAL_AMOUNT;

        } else {

            interactionPrompt = InteractionPrompt.ENTER_TIP;

        }

        int[] statusCodes = ProgressBar.statusCodes(interactionPrompt);

        // The transaction amount is shown above the entry field in both modes, and autoConfirm is
        // off.
        AskForNumberInteractionParameters numberParameters = new InteractionParameters.Builder()
                .askForNumber(statusCodes)
                .numberFormat(integerDigits, fractionDigits)
                .defaultNumber(defaultAmount)
                .displayAmountOnTop(parameters.getTransactionAmount(), parameters.getCurrency())
                .autoConfirm(false)
                .showIdleScreen(false)
                .build();
        this.interactionComponent.askForNumber(numberParameters, new AskForNumberListener() {
            @Override
            public final void success(String number) {

                // The component's string result is parsed directly as a decimal amount before the
                // limit checks.
                BigDecimal enteredAmount = new BigDecimal(number);
                handleEnteredAmount(parameters, enteredAmount);

            }

            @Override
            public final void aborted(AbortReason reason) {

                showIdleThenFinish(null, null);

            }

            @Override
            public final void failure(MposError error) {

                showIdleThenFinish(null, error);

            }
        });

    }

    /**
     * Formats the amount with its currency and passes it as the only argument to the given prompt,
     * returning centered display lines.
     */
    private String[] buildPromptLines(BigDecimal amount, Currency currency, LocalizationPrompt prompt) {

        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency);
        String formattedTransactionAmount = currencyWrapper.formatAmountAndCurrency(amount);

        LocalizationPromptParameters params = new LocalizationPromptParameters.Builder(prompt)
                .initFromPaymentAccessory(this.accessory)
                .arguments(new String[]{formattedTransactionAmount})
                .build();

        return LocalizationServer.getInstance().getCenteredLocalizationArray(params);
    }

    /**
     * Ends the flow: the idle screen is shown first, and only its callback sends the single
     * notification.
     */
    private void showIdleThenFinish(final BigDecimal result, final MposError error) {

        this.interactionComponent.displayIdleScreen(new GenericInteractionComponentListener() {
            @Override
            public final void success() {

                // Both null means aborted; any error means failure, even if a result was set;
                // otherwise success with the result.
                if (result == null && error == null) {
                    notifyAborted();
                } else if (error != null) {
                    notifyFailure(error);

                } else {
                    notifySuccess(result);
                }

            }

            @Override
            public final void failure(MposError idleError) {

                // If the idle screen itself fails, its error is reported, replacing any result or
                // earlier error.
                notifyFailure(idleError);

            }
        });

    }

    private void notifyFailure(MposError error) {

	    if (this.listener != null){

	        this.listener.failure(error);
        }

        // The reset comes after the listener call, so an askForTip made from inside the callback
        // is still rejected as busy.
        resetState();
    }

    /**
     * Returns the component to idle so a new askForTip is accepted and no old listener is notified
     * again.
     */
    final void resetState() {

        this.busy = false;
        this.aborted = false;
        this.listener = null;

    }

    private void handleEnteredAmount(final AskForTipParameters parameters, BigDecimal amount) {

        BigDecimal maxAmount = parameters.getMaxTipAmount();

        BigDecimal tipAmount = amount;
        // In total mode the tip is the total minus the transaction amount, never below zero. With
        // a transaction of 20.00, a total of 25.00 gives a tip of 5.00 and a total of 18.00 gives
        // 0.
        if (parameters.isAskForTotalAmount()) {

            // let's calculate the actual tip amount (what the user entered minus the transaction amount)
            if (amount.compareTo(parameters.getTransactionAmount()) > 0) {

                tipAmount = amount.subtract(parameters.getTransactionAmount());

            } else {

                // if user entered amount below transaction amount --> 0 tip
                tipAmount = BigDecimal.ZERO;

            }

        }

        // The tip is within the limit when there is no maximum or the tip does not exceed it. With
        // a maximum of 10.00, a tip of 10.00 passes and 10.01 goes to the warning branch.
        if (maxAmount == null || tipAmount.compareTo(maxAmount) <= 0) {

            if (!parameters.isAskForTotalAmount()) {

                // Tip mode without the total screen finishes with the entered tip.
                if (!parameters.isShowTotalAmountConfirmationScreen()) {

                    showIdleThenFinish(amount, null);
                    return;

                }

                // The confirmation shows the transaction plus the tip, for example 20.00 + 3.00
                // shows 23.00, but confirming reports only the tip of 3.00.
                String[] promptLines = buildPromptLines(parameters.getTransactionAmount().add(amount), parameters.getCurrency(), LocalizationPrompt
                        .ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION);
                showTotalConfirmation(promptLines, parameters, amount);
                return;

            }

            // Total mode: a zero entry with the zero-defaults flag asks again with parameters
            // built from the transaction amount.
            if (parameters.isZeroAmountDefaultsToTransactionAmount() && amount.compareTo(BigDecimal.ZERO) == 0) {

                askForTipAmount(new AskForTipParameters(parameters, parameters.getTransactionAmount()));
                return;

            }

            // A total below the transaction, such as 18.00 for 20.00, asks again with parameters
            // built from zero; the clamped zero tip above only served the limit check.
            if (amount.compareTo(parameters.getTransactionAmount()) < 0) {

                askForTipAmount(new AskForTipParameters(parameters, BigDecimal.ZERO));
                return;

            }

            // In total mode the result is the entered total, not the tip.
            if (!parameters.isShowTotalAmountConfirmationScreen()) {

                showIdleThenFinish(amount, null);
                return;

            }

            String[] total = buildPromptLines(amount, parameters.getCurrency(), LocalizationPrompt.ASKING_FOR_TOTAL_AMOUNT_CONFIRMATION);
            showTotalConfirmation(total, parameters, amount);

        } else {

            // The warning shows the highest allowed value in the mode in use. In total mode that
            // is the transaction plus the maximum tip, for example 20.00 + 5.00 shows 25.00; in
            // tip mode it is the maximum tip itself.
            LocalizationPrompt prompt = parameters.isAskForTotalAmount() ? LocalizationPrompt.MAXIMUM_TOTAL_AMOUNT : LocalizationPrompt.MAXIMUM_TIP_AMOUNT;
            BigDecimal amountToDisplay = parameters.isAskForTotalAmount() ? parameters.getTransactionAmount().add(parameters.getMaxTipAmount()) : parameters
                    .getMaxTipAmount();

            String[] lines = buildPromptLines(amountToDisplay, parameters.getCurrency(), prompt);

            this.interactionComponent.displayText(lines, new GenericInteractionComponentListener() {
                @Override
                public final void success() {

                    // A background wait keeps the warning visible for three seconds, then restarts
                    // from showTipPrompt, including the add-tip screen if it is enabled.
                    Task.callInBackground(new Callable<Object>() {
                        @Override
                        public final Object call() throws InterruptedException {

                            // pause before looping again
                            Thread.sleep(3000);

                            // If the flow was reset or aborted during the pause, no new prompt is
                            // opened; an abort with no busy screen has already finished the flow
                            // itself.
                            if (!busy || aborted) {
                                return null;
                            }

                            showTipPrompt(parameters);
                            return null;
                        }
                    });

                }

                @Override
                public final void failure(MposError error) {

                    // A failure to show the warning is reported directly, without the idle screen.
                    notifyFailure(error);

                }
            });

        }
    }

    /**
     * Reports the abort if a listener is stored, then resets so the component accepts a new
     * request.
     */
    private void notifyAborted() {

        if (this.listener != null) {

            this.listener.aborted();

        }

        resetState();

    }

    /**
     * Reports the final amount, a tip or a total depending on the mode, then resets the state.
     */
    private void notifySuccess(BigDecimal amount) {

        if (this.listener != null) {

            this.listener.success(amount);

        }

        resetState();

    }
}
