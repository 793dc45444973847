/*
 * Runs a tip prompt on the MIURA accessory as a chain of asynchronous steps: confirmation text
 * showing the formatted transaction amount, a key-press handler that waits for OK or CANCEL, and
 * then, on OK, a numeric amount entry seeded with the suggested amount. Each step starts from the
 * previous step's callback and removes its chain handler from the accessory before moving on.
 * Entries and cancels pass through the idle screen before listeners get success. Errors go
 * straight to failure, and either report clears the busy flag.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.commands.AccessoryCommand;
import io.mpos.accessories.miura.callbacks.AmountInputListener;
import io.mpos.accessories.miura.callbacks.ChainHandlerCallback;
import io.mpos.accessories.miura.callbacks.KeyCallback;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.accessories.miura.chain.NumericHandler;
import io.mpos.accessories.miura.handlers.KeyPressHandler;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The tipping component implementation for the MIURA payment accessory.
 */
public class MiuraTippingComponent implements TippingAccessoryComponent {

    MiuraPaymentAccessory accessory;
    /**
     * Raw synchronized list of AskForTipListener objects, which the notify methods cast back. A
     * listener added twice is called twice for each outcome.
     */
    private List listeners = Collections.synchronizedList(new LinkedList<>());

    /**
     * Describes whether the tipping component is currently asking for a tip or not.
     */
    private boolean busy = false;

    public MiuraTippingComponent(MiuraPaymentAccessory accessory) {
        this.accessory = accessory;
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.TIPPING;
    }

    /**
     * True from the start of askForTip until a result is reported. A cancel also clears it,
     * because a cancel is reported as success with approved false.
     */
    @Override
    public boolean isBusy() {
        return busy;
    }

    /**
     * Only one prompt runs at a time. The suggested amount is carried through the confirmation
     * step into the amount entry.
     */
    @Override
    public void askForTip(BigDecimal transactionAmount, Currency currency, BigDecimal suggestedAmount) {
        if (busy) {
            // The listener list is shared, so listeners waiting on the running prompt also receive
            // this failure.
            this.notifyFailure(new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Asking for tip already in progress!"));
            // notifyFailure has just cleared busy, so it is set again because the earlier prompt
            // is still running.
            this.busy = true;
            return;
        }

        // Set before any display call, so a second request made during a later asynchronous step
        // is turned away.
        this.busy = true;

        showConfirmation(transactionAmount, currency, suggestedAmount);
    }

    @Override
    public void addListener(AskForTipListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(AskForTipListener listener) {
        listeners.remove(listener);
    }

    private void showConfirmation(BigDecimal transactionAmount, Currency currency, BigDecimal suggestedAmount) {
        String amount = new CurrencyWrapper(currency).formatAmountWithSymbol(transactionAmount);

        String[] text = LocalizationServer.getInstance().getCenteredLocalizationArray(accessory.getLocale(), accessory.getDisplayModule().getLineWidth(), LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION, amount);
        displayConfirmation(text, currency, suggestedAmount);
    }

    /**
     * Key input is awaited only after the text is on screen. If displaying fails, no key handler
     * is registered and the flow ends in notifyFailure.
     */
    private void displayConfirmation(String[] lines, final Currency currency, final BigDecimal suggestedAmount) {
        accessory.getDisplayModule().displayText(lines, new GenericOperationSuccessFailureListener<Accessory, String[]>() {
            @Override
            public void onOperationSuccess(Accessory accessory, String[] texts) {
                startConfirmation(currency, suggestedAmount);
            }

            @Override
            public void onOperationFailure(Accessory accessory, MposError error) {
                notifyFailure(error);
            }
        });
    }

    /**
     * Only OK and CANCEL are handled. Any other key event leaves the handler registered, so it
     * keeps waiting.
     */
    private void startConfirmation(final Currency currency, final BigDecimal suggestedAmount) {
        KeyPressHandler keyPressHandler = new KeyPressHandler(accessory, new ChainHandlerCallback() {
            @Override
            public void onSuccess(AbstractMiuraChainHandler chainHandler) {
                // Does not apply in this scenario.
            }

            @Override
            public void onError(AbstractMiuraChainHandler chainHandler, MposError error) {
                // Each exit removes its handler from the accessory before the next step, so no
                // finished handler stays registered.
                accessory.removeChainHandler(chainHandler);
                notifyFailure(error);
            }
        }, new KeyCallback() {
            @Override
            public void onKeyEvent(AbstractMiuraChainHandler chainHandler, AccessoryKeyEvent keyEvent) {
                switch (keyEvent) {
                    case OK: {
                        accessory.removeChainHandler(chainHandler);

                        startAmountEntry(currency, suggestedAmount);

                        break;
                    }

                    case CANCEL: {
                        accessory.removeChainHandler(chainHandler);

                        // Declining reports success with approved false and a null amount once the
                        // idle screen is shown.
                        showIdleScreen(false, null);

                        break;
                    }
                }
            }
        });

        accessory.addAndSetupChainHandler(keyPressHandler);
    }

    private void startAmountEntry(final Currency currency, final BigDecimal suggestedAmount) {
        CurrencyWrapper currencyWrapper = new CurrencyWrapper(currency);
        // The currency exponent is narrowed to a byte and passed, together with the ASK_FOR_AMOUNT
        // command and the suggested amount, to the numeric handler.
        byte exponent = (byte) currencyWrapper.getExponent();

        NumericHandler numericHandler = new NumericHandler(accessory, AccessoryCommand.ASK_FOR_AMOUNT, accessory.getLocale(), exponent, suggestedAmount, new AmountInputListener() {
            @Override
            public void onAmountEntered(AbstractMiuraChainHandler chainHandler, String amount) {
                accessory.removeChainHandler(chainHandler);

                // The entered string is parsed as a decimal, so "1.50" becomes 1.50 with scale 2,
                // and is reported as an approved tip.
                BigDecimal validatedAmount = new BigDecimal(amount);

                showIdleScreen(true, validatedAmount);
            }

            @Override
            public void onCancel(AbstractMiuraChainHandler chainHandler) {
                accessory.removeChainHandler(chainHandler);

                showIdleScreen(false, null);
            }

            @Override
            public void onError(AbstractMiuraChainHandler chainHandler, MposError error) {
                accessory.removeChainHandler(chainHandler);

                notifyFailure(error);
            }
        });
        accessory.addAndSetupChainHandler(numericHandler);
    }

    /**
     * The outcome is held until the idle screen call answers. If that call fails, listeners get
     * its error instead of the approved or declined result.
     */
    private void showIdleScreen(final boolean approved, final BigDecimal amount) {
        accessory.getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                notifySuccess(approved, amount);
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                notifyFailure(error);
            }
        });
    }

    /**
     * Busy is cleared before listeners run, so a listener may start a new tip prompt from within
     * success.
     */
    private void notifySuccess(final boolean approved, final BigDecimal amount) {
        busy = false;

        for (Object listener : listeners) {
            AskForTipListener successListener = (AskForTipListener) listener;

            successListener.success(approved, amount);
        }
    }

    /**
     * Clears busy first, like notifySuccess, then hands the same error to each listener in
     * registration order.
     */
    final void notifyFailure(MposError error) {
        busy = false;

        for (Object listener : listeners) {
            AskForTipListener successListener = (AskForTipListener) listener;

            successListener.failure(error);
        }
    }
}
