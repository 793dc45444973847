/*
 * Asks the cardholder for a tip in two reader prompts, a confirmation and then a number entry, run
 * on this component's own MiuraInteractionComponent. The coroutine askForTip is handed whole to
 * the newer component, which also shares in isBusy and abort. The busy and cancelled flags are
 * shared with the package listeners that carry the flow from prompt to prompt. The flow ends in
 * finish, which clears both flags and reports to the registered listeners and to the per-request
 * listener.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.accessories.components.input.AskForTipListener2;
import io.mpos.accessories.components.input.TippingAccessoryComponent;
import io.mpos.accessories.components.input.parameters.AskForTipParameters;
import io.mpos.accessories.components.interaction.parameters.AskForConfirmationInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.accessories.components.interaction.tipping.TipResult;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.obfuscated.MiuraTippingComponent2;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.CommonResult;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.Currency;
import io.mpos.transactions.parameters.TransactionParameters;
import kotlin.coroutines.Continuation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class MiuraTippingComponent implements TippingAccessoryComponent {

    MiuraPaymentAccessory accessory;
    MiuraInteractionComponent interaction;
    /**
     * Long-lived observers told about every outcome, in addition to the listener passed with each
     * request.
     */
    List listeners = Collections.synchronizedList(new LinkedList());
    /**
     * Listener of the request in progress; null when the convenience overload was used.
     */
    AskForTipListener2 tipListener;
    /**
     * Set from the start of a request until finish runs; guards against a second request.
     */
    boolean busy;
    /**
     * Set by abort while busy; checked before each prompt so the flow goes to the idle screen
     * instead.
     */
    boolean cancelled;
    // the newer generation: 003's components over the interaction component that the accessory hands out
    TippingAccessoryComponent newer;

    public MiuraTippingComponent(final MiuraPaymentAccessory accessory, final io.mpos.accessories.miura.obfuscated.MiuraInteractionComponent interactionComponent) {
        super();
        this.accessory = accessory;
        // The passed interaction component goes only to the newer component; this flow uses a
        // fresh one over the same accessory.
        this.interaction = new MiuraInteractionComponent(this.accessory);
        this.newer = new MiuraTippingComponent2(new io.mpos.accessories.miura.obfuscated.MiuraTippingComponent(accessory, interactionComponent));
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.TIPPING;
    }

    @Override
    public boolean isBusy() {
        return this.busy || this.newer.isBusy();
    }

    @Override
    public Object askForTip(final TippingParameters tippingParameters, final TransactionParameters transactionParameters,
                            final Continuation<? super CommonResult<? extends TipResult, ? extends MposError>> continuation) {
        // Returns what the newer component returns, which under Kotlin's suspend convention is
        // either the result or the coroutine-suspended marker.
        return this.newer.askForTip(tippingParameters, transactionParameters, continuation);
    }

    @Override
    public void askForTip(final BigDecimal transactionAmount, final Currency currency,
                          final BigDecimal suggestedAmount) {
        // Passes no per-request listener, so the outcome reaches only the registered listeners.
        askForTip(new AskForTipParameters.Builder(transactionAmount, currency).suggestedAmount(suggestedAmount).build(), null);
    }

    @Override
    public void askForTip(final AskForTipParameters parameters, final AskForTipListener2 tipListener) {

        if (this.busy) {
            // The refused caller's listener gets the failure, not the listener of the request in
            // progress, and the registered listeners hear it too.
            this.notifyFailure(new DefaultMposError(ErrorType.ACCESSORY_BUSY,
                    "Asking for tip already in progress!"), tipListener);
            return;
        }

        this.busy = true;
        this.tipListener = tipListener;

        final BigDecimal transactionAmount = parameters.getTransactionAmount();
        final Currency currency = parameters.getCurrency();
        final BigDecimal suggestedAmount = parameters.getSuggestedAmount();

        final CurrencyWrapper cw = new CurrencyWrapper(currency);
        // The amount is formatted with its currency symbol and fed into the centered confirmation
        // prompt, sized to the display's line width.
        final String amountWithCurrency = cw.formatAmountWithSymbol(transactionAmount);

        final String[] localizedText = LocalizationServer.getInstance()
                .getCenteredLocalizationArray(this.accessory.getLocale(),
                        this.accessory.getDisplayModule().getLineWidth(),
                        LocalizationPrompt.ASKING_FOR_TIP_CONFIRMATION,
                        new String[]{amountWithCurrency});

        if (this.cancelled) {
            this.showIdleScreenThenFinish(null, null);
            return;
        }

        final AskForConfirmationInteractionParameters askForConfirmationParameters = new InteractionParameters.Builder()
                .askForConfirmation(localizedText)
                .showIdleScreen(false)
                .build();

        this.interaction.askForConfirmation(askForConfirmationParameters,
                new TipConfirmationListener(this, transactionAmount, currency, suggestedAmount));
    }

    @Override
    public void addListener(final AskForTipListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(final AskForTipListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void abort() {
        // The newer component is aborted unconditionally; the rest acts only once per running
        // request, so a second abort does nothing.
        this.newer.abort();
        if (this.busy && !this.cancelled) {
            this.cancelled = true;
            if (this.interaction.isBusy()) {
                // Cancelling the running prompt ends the flow through that prompt listener's
                // aborted callback.
                this.interaction.abort();
            } else {
                // With no prompt running, the idle screen is shown here and finish reports the
                // request as aborted.
                this.showIdleScreenThenFinish(null, null);
            }
        }
    }

    final void showIdleScreenThenFinish(final BigDecimal amount, final MposError mposError) {
        // The listener calls finish with these values once the idle screen is shown.
        this.accessory.getDisplayModule().displayIdleScreen(new TipIdleScreenListener(this, amount, mposError));
    }

    final void notifyFailure(final MposError mposError, final AskForTipListener2 tipListener) {
        // Registered listeners hear the failure first, then the given per-request listener if any.
        final Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            final AskForTipListener listener = (AskForTipListener) iterator.next();
            listener.failure(mposError);
        }
        if (tipListener != null) {
            tipListener.failure(mposError);
        }
    }

    // Resets the state and reports the error, the aborted request or the entered tip.
    final void finish(final BigDecimal amount, final MposError mposError) {

        // Both flags are cleared before any callback, so a listener may start a new request from
        // inside it.
        this.busy = false;
        this.cancelled = false;

        if (mposError != null) {
            this.notifyFailure(mposError, this.tipListener);
            return;
        }

        // A null amount with no error means the request was aborted or declined: registered
        // listeners get success(false, null) and the request listener aborted().
        if (amount == null) {
            final Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                final AskForTipListener listener = (AskForTipListener) iterator.next();
                listener.success(false, null);
            }
            if (this.tipListener != null) {
                this.tipListener.aborted();
            }
            return;
        }

        // For example, an entered tip of 2.50 gives success(true, 2.50) to each registered
        // listener and success(2.50) to the request listener.
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            final AskForTipListener listener = (AskForTipListener) iterator.next();
            listener.success(true, amount);
        }
        if (this.tipListener != null) {
            this.tipListener.success(amount);
        }
    }

}
