/*
 * Asks the user to type a number on the accessory keypad and reports the entered string. start()
 * works out three prompt indexes, either from the given indexes or from an interaction prompt
 * mapped to a prompt code. It then configures a NumericInputOperation with digit limits, a default
 * value, the auto-confirm flag and an optional amount with currency, and adds it to the
 * accessory's handler chain. The operation's callbacks, a missing-prompt error, or cancel without
 * a running operation all lead into finish(), which may show the idle screen, and then complete(),
 * which resets the state and notifies the listener. Cancelling a running input sends an abort
 * command instead of reporting directly.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.interaction.AskForNumberListener;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbortCommandHandler;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.chain.NumericInputOperation;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.callbacks.StringListener;
import io.mpos.accessories.miura.prompts.FileDownloader;
import io.mpos.accessories.miura.prompts.PromptCode;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.Arrays;

public final class AskForNumberComponent implements InteractionTask {

    private AskForNumberInteractionParameters parameters;

    MiuraPaymentAccessory accessory;
    private AskForNumberListener listener;
    /**
     * Null until start has built the input operation and again after complete; cancel uses it to
     * choose between aborting on the device and finishing at once.
     */
    private NumericInputOperation chainHandler;

    private boolean running;
    private boolean cancelling;

    public AskForNumberComponent(final MiuraPaymentAccessory accessory, final AskForNumberInteractionParameters parameters, final AskForNumberListener listener) {
        this.accessory = accessory;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public final void start() {
        running = true;

        InteractionPrompt prompt = parameters.getInteractionPrompt();
        int[] promptIndexes = parameters.getPromptIndexes();
        if (promptIndexes != null) {
            // Arrays.copyOf pads with zeros or truncates, so the operation always gets exactly
            // three indexes; for example {5} becomes {5, 0, 0} and {1, 2, 3, 4} becomes {1, 2, 3}.
            promptIndexes =  Arrays.copyOf(promptIndexes, 3);
        } else {
            if (prompt != null) {
                PromptCode promptCode = FileDownloader.toPromptCode(prompt);
                // A single prompt goes in the middle slot with zeros on both sides.
                promptIndexes = new int[]{0, promptCode.getCode(), 0};
            }
        }

        // Reached when neither indexes nor a prompt were given; the error still passes through
        // finish, so the idle screen option applies.
        if (promptIndexes == null) {
            finish(null, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The prompts cannot be null"));
        } else {
            final Integer integerDigits = parameters.getIntegerDigits();
            final Integer fractionDigits = parameters.getFractionDigits();
            final BigDecimal defaultNumber = parameters.getDefaultNumber();
            final boolean autoConfirm = parameters.isAutoConfirm();


            String isoNumber = null;
            String exponent = null;
            BigDecimal amount = null;
            boolean displayAmount = parameters.isDisplayAmount();
            // Currency data is looked up only when the amount is to be shown; otherwise null
            // amount, ISO number and exponent are handed to the operation.
            if (displayAmount) {
                Currency currency = parameters.getCurrency();
                CurrencyWrapper wrapper = new CurrencyWrapper(currency, accessory.getLocale());
                // The ISO numeric currency code and the currency exponent are passed to the device
                // as decimal strings.
                isoNumber = Integer.toString(wrapper.getIsoNumber());
                exponent = Integer.toString(wrapper.getExponent());
                amount = parameters.getAmount();
            }

            final String finalExponent = exponent;
            final String finalIsoNumber = isoNumber;
            final BigDecimal finalAmount = amount;
            final int[] finalPromptIndexes = promptIndexes;
            // Skips building the operation when a cancel is already in progress. In that case
            // chainHandler was still null, so cancel took the direct finish path.
            if (!cancelling) {
                chainHandler = new NumericInputOperation(accessory, finalPromptIndexes, accessory.getLocale(), new StringListener() {

                    // Each callback removes the operation from the chain before finishing, so it
                    // no longer receives device events.
                    @Override
                    public void onStringReceived(final AbstractMiuraHandler handler, final String value) {
                        accessory.removeChainHandler(handler);
                        finish(value, null);
                    }

                    @Override
                    public void onDone(final AbstractMiuraHandler handler) {
                        accessory.removeChainHandler(handler);
                        finish(null, null);
                    }

                    @Override
                    public void onFailure(final AbstractMiuraHandler handler, final MposError error) {
                        accessory.removeChainHandler(handler);
                        finish(null, error);
                    }
                });
                chainHandler.setLengths(integerDigits, fractionDigits);
                chainHandler.setSecure(autoConfirm);
                chainHandler.setDefaultValue(defaultNumber);
                chainHandler.setAmount(finalAmount, finalIsoNumber, finalExponent);

                accessory.addAndSetupChainHandler(chainHandler);
            }
        }
    }

    @Override
    public final void cancel() {
        // Only the first cancel of a running input acts; later calls are ignored until complete
        // resets the flags.
        if (running && !cancelling) {
            cancelling = true;
            if (chainHandler != null) {
                // the running input is ended by an abort command; its listener then reports the result
                final AbortCommandHandler handler = new AbortCommandHandler(accessory, new ResultListener() {
                    @Override
                    public void onSuccess(final AbstractMiuraHandler handler) {
                        // The abort handler only takes itself off the chain and reports nothing to
                        // the listener.
                        accessory.removeChainHandler(handler);
                    }

                    @Override
                    public void onError(final AbstractMiuraHandler handler, final MposError error) {
                        accessory.removeChainHandler(handler);
                    }
                });
                accessory.addAndSetupChainHandler(handler);
            } else {
                // With no input operation there is nothing to abort on the device, so the task
                // ends at once and is reported as aborted.
                finish(null, null);
            }
        }
    }

    @Override
    public final boolean isBusy() {
        return running;
    }

    /**
     * Reached from the operation callbacks, the missing-prompt error and cancel; it forwards the
     * same input and error whether or not the idle screen is shown.
     */
    final void finish(String input, MposError error) {
        if (!parameters.isShowIdleScreen()) {
            complete(input, error);
        } else {
            accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
                @Override
                public void success(final Accessory accessory) {
                    complete(input, error);
                }

                @Override
                public void failure(final Accessory accessory, final MposError idleScreenError) {
                    // the original result is reported even if the idle screen could not be shown
                    complete(input, error);
                }
            });
        }

    }

    final void complete(String input, MposError error) {
        running = false;
        cancelling = false;
        chainHandler = null;
        // An error wins over input. A null input with no error is reported as aborted, as after
        // onDone or a cancel made before the operation existed.
        if (error != null) {
            listener.failure(error);
        }
        else if (input != null) {
            listener.success(input);
        }
        else {
            listener.aborted();
        }
    }
}
