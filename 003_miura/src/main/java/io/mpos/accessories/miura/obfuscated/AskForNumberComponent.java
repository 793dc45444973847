/*
 * Asks for numeric input on a Miura accessory. start resolves the prompt display codes and gathers
 * precision, default value, auto-confirm and, when an amount is shown, the amount with its
 * currency number and fraction digits. It then configures and chains a NumericInputHandler.
 * AskForNumberDataListener, or cancel when no handler exists yet, calls finish, which may restore
 * the idle screen. deliver then resets state and reports failure, the entered text or a user
 * abort.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public final class AskForNumberComponent
    implements InteractionTask {
    private AskForNumberInteractionParameters parameters;
    private AskForNumberListener listener;
    MiuraPaymentAccessory accessory;
    private boolean started;
    private boolean aborted;
    private NumericInputHandler handler;

    public AskForNumberComponent(MiuraPaymentAccessory accessory, AskForNumberInteractionParameters parameters, AskForNumberListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        this.started = true;
        int[] promptsDisplayCodes;
        BigDecimal defaultNumber;
        Integer integerDigits;
        Integer fractionDigits;
        boolean autoConfirm;
        BigDecimal amount;
        String currencyNumber;
        String fractionDigitsStr;
        // A null result from PromptMapper ends the task with an accessory error through the same
        // finish path, and no handler is created.
        if ((promptsDisplayCodes = PromptMapper.resolveDisplayCodes(this.parameters.getInteractionPrompt(),
                this.parameters.getPromptIndexes(), this.parameters.isDisplayAmount())) == null) {
            this.finish(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The prompts cannot be null"));
        } else {
            integerDigits = this.parameters.getIntegerDigits();
            fractionDigits = this.parameters.getFractionDigits();
            defaultNumber = this.parameters.getDefaultNumber();
            autoConfirm = this.parameters.isAutoConfirm();
            amount = null;
            currencyNumber = null;
            fractionDigitsStr = null;
            // Amount, currency number and fraction-digit text stay null unless the amount is
            // displayed, and setLimit then receives those nulls.
            if (this.parameters.isDisplayAmount()) {
                amount = this.parameters.getAmount();
                Currency currency = this.parameters.getCurrency();
                CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency,
                    this.accessory.getLocale());
                // The currency is wrapped with the accessory's locale, and its ISO numeric code is
                // passed on as text.
                currencyNumber = Integer.toString(currencyWrapper.getIsoNumber());
                // Explicit fraction digits take precedence over the currency exponent. For
                // example, fractionDigits 3 gives "3" for any currency, while with none set a
                // currency exponent of 2 gives "2".
                if (fractionDigits == null) {
                    fractionDigitsStr = Integer.toString(currencyWrapper.getExponent());
                } else {
                    fractionDigitsStr = Integer.toString(fractionDigits);
                }
            }

            // These local copies hold the gathered values unchanged and are what the handler is
            // configured with.
            String finalAmountCurrencyNumber = currencyNumber;
            String finalAmountFractionDigits = fractionDigitsStr;
            BigDecimal finalAmount = amount;
            BigDecimal finalDefaultNumber = defaultNumber;
            boolean finalAutoConfirm = autoConfirm;
            Integer finalFractionDigits = fractionDigits;
            Integer finalIntegerDigits = integerDigits;
            int[] finalPromptsDisplayCodes = promptsDisplayCodes;
            // The handler is built only while the task is not marked aborted.
            if (!this.aborted) {
                this.handler = new NumericInputHandler(this.accessory, finalPromptsDisplayCodes, this.accessory.getLocale(), new AskForNumberDataListener(this));
                // All setters run before the handler is chained, so it is fully configured when it
                // is set up.
                this.handler.setPrecision(finalIntegerDigits, finalFractionDigits);
                this.handler.setAllowBypass(finalAutoConfirm);
                this.handler.setAmount(finalDefaultNumber);
                this.handler.setLimit(finalAmount, finalAmountCurrencyNumber, finalAmountFractionDigits);
                this.accessory.addAndSetupChainHandler(this.handler);
            }
        }
    }

    @Override
    public final void cancel() {
        if (this.started && !this.aborted) {
            this.aborted = true;
            if (this.handler != null) {
                // With a handler chained, the abort command's listener only removes the command,
                // and the component's result is left to the numeric handler's own callbacks.
                AbortCommand command = new AbortCommand(this.accessory, new AskForNumberCompletionListener(this));
                this.accessory.addAndSetupChainHandler(command);
            } else {
                // Without a handler, null data and a null error make deliver report a user abort.
                this.finish(null, null);
            }
        }
    }

    @Override
    public final boolean isRunning() {
        return this.started;
    }

    final void finish(String data, MposError error) {
        // The idle-screen result never changes the outcome: both callbacks deliver the same data
        // and error.
        if (!this.parameters.isShowIdleScreen()) {
            this.deliver(data, error);
        } else {
            this.accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public final void success(Accessory accessory) {
                    AskForNumberComponent.this.deliver(data, error);
                }

                @Override
                public final void failure(Accessory accessory, MposError reason) {
                    AskForNumberComponent.this.deliver(data, error);
                }
            });
        }

    }

    private void deliver(String data, MposError error) {
        this.reset();
        // An error wins over data, and data wins over an abort. Only null counts as no data, so an
        // empty string is still reported as success.
        if (error != null) {
            this.listener.failure(error);
        } else if (data != null) {
            this.listener.success(data);
        } else {
            this.listener.aborted(AbortReason.USER_ABORTED);
        }

    }

    private void reset() {
        this.started = false;
        this.aborted = false;
        this.handler = null;
    }
}
