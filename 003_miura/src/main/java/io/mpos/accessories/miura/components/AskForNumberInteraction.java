/*
 * Asks the user to key in a number on the reader and reports it to an AskForNumberListener. start
 * turns the prompt settings into progress-bar status codes, adds amount and currency details when
 * they are to be shown, and queues a NumericInputOperation on the accessory. That operation's
 * StringListener callbacks detach it and funnel into completeInteraction. cancel instead queues an
 * AbortCommandHandler whose ResultListener callbacks only detach it. completeInteraction shows the
 * idle screen first if asked to, then deliverResult clears the started, aborting and handler state
 * and maps the outcome to failure, success or aborted.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.callbacks.StringListener;
import io.mpos.accessories.miura.chain.AbortCommandHandler;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.NumericInputOperation;
import io.mpos.accessories.miura.progress.ProgressBar;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public class AskForNumberInteraction implements ResultListener, InteractionTask {
    MiuraPaymentAccessory accessory;
    /**
     * Set by start and cleared by reset; cancel does nothing while it is false, and isBusy returns
     * it.
     */
    private boolean started;
    private NumericInputOperation handler;
    private AskForNumberInteractionParameters parameters;
    private AskForNumberListener listener;
    /**
     * True from cancel until reset; it stops start from queuing the input operation and makes a
     * second cancel a no-op.
     */
    private boolean aborting;

    public AskForNumberInteraction(MiuraPaymentAccessory accessory, AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        started = true;
        int[] statuses = ProgressBar.statusCodesFor(parameters.getInteractionPrompt(), parameters.getPromptIndexes(), parameters.isDisplayAmount());
        // When statusCodesFor returns null, the interaction finishes at once with an accessory
        // error and no input operation is queued.
        if (statuses == null) {
            completeInteraction(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The prompts cannot be null"));
            return;
        }

        Integer digitsBefore = parameters.getIntegerDigits();
        Integer digitsAfter = parameters.getFractionDigits();
        BigDecimal defaultNumber = parameters.getDefaultNumber();
        boolean autoConfirm = parameters.isAutoConfirm();
        String currency = null;
        String exponent = null;
        BigDecimal amount = null;
        // Amount, currency and exponent stay null unless the amount is to be shown, so setAmount
        // then receives three nulls.
        if (parameters.isDisplayAmount()) {
            amount = parameters.getAmount();
            Currency paramCurrency = parameters.getCurrency();
            CurrencyWrapper currencyWrapper = new CurrencyWrapper(paramCurrency, accessory.getLocale());
            // The currency is sent to the reader as its ISO numeric code, written as decimal text.
            currency = Integer.toString(currencyWrapper.getIsoNumber());
            // Explicit fraction digits override the currency exponent: with getFractionDigits of 3
            // the exponent is "3", whatever the currency's own exponent is.
            if (digitsAfter == null) {
                exponent = Integer.toString(currencyWrapper.getExponent());
            } else {
                exponent = Integer.toString(digitsAfter);
            }
        }

        final String finalCurrency = currency;
        final String finalExponent = exponent;
        final BigDecimal finalAmount = amount;
        final int[] finalStatuses = statuses;
        final AskForNumberInteraction self = this;
        // If cancel already ran, no operation is created and handler stays null.
        if (!aborting) {
            handler = new NumericInputOperation(accessory,
                    finalStatuses,
                    accessory.getLocale(),
                    new StringListener() {
                        @Override
                        public void onStringReceived(AbstractMiuraHandler chainHandler, String value) {
                            // Each callback detaches the finished operation before completing, so
                            // it does not stay attached to the accessory.
                            accessory.removeChainHandler(chainHandler);
                            completeInteraction(value, null);
                        }

                        @Override
                        public void onDone(AbstractMiuraHandler chainHandler) {
                            accessory.removeChainHandler(chainHandler);
                            // Completing with neither text nor error is later reported as a user
                            // abort.
                            completeInteraction(null, null);
                        }

                        @Override
                        public void onFailure(AbstractMiuraHandler chainHandler, MposError mposError) {
                            accessory.removeChainHandler(chainHandler);
                            completeInteraction(null, mposError);
                        }
                    });
            handler.setLengths(digitsBefore, digitsAfter);
            handler.setSecure(autoConfirm);
            handler.setDefaultValue(defaultNumber);
            handler.setAmount(finalAmount, finalCurrency, finalExponent);
            self.accessory.addAndSetupChainHandler(self.handler);
        }
    }

    @Override
    public final void cancel() {
        // Ignored before start and while an abort is already under way.
        if (!started || aborting) {
            return;
        }

        aborting = true;
        // With an operation attached, an abort command is sent to the reader; otherwise the
        // interaction completes directly as aborted.
        if (handler != null) {
            AbortCommandHandler abortHandler = new AbortCommandHandler(accessory, this);
            accessory.addAndSetupChainHandler(abortHandler);
        } else {
            completeInteraction(null, null);
        }
    }

    @Override
    public final boolean isBusy() {
        return started;
    }

    private void completeInteraction(final String text, final MposError error) {
        // When the idle screen is wanted, the result waits for that display call and is delivered
        // with the original text and error whether the call succeeds or fails.
        if (!parameters.isShowIdleScreen()) {
            deliverResult(text, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public final void success(Accessory accessory) {
                    deliverResult(text, error);
                }

                @Override
                public final void failure(Accessory accessory, MposError mposError) {
                    deliverResult(text, error);
                }
            });
        }
    }

    final void deliverResult(String text, MposError error) {
        // State is cleared before the listener runs, so a listener that starts the interaction
        // again finds it idle.
        reset();
        // An error takes precedence over text; when both are null, the listener gets aborted with
        // USER_ABORTED.
        if (error != null) {
            listener.failure(error);
        } else if (text != null) {
            listener.success(text);
        } else {
            listener.aborted(AbortReason.USER_ABORTED);
        }
    }

    private void reset() {
        started = false;
        aborting = false;
        handler = null;
    }

    /**
     * These are the AbortCommandHandler's callbacks: in either case the handler is only detached
     * and no result is delivered from here.
     */
    @Override
    public void onSuccess(AbstractMiuraHandler chainHandler) {
        accessory.removeChainHandler(chainHandler);
    }

    @Override
    public void onError(AbstractMiuraHandler chainHandler, MposError error) {
        accessory.removeChainHandler(chainHandler);
    }
}
