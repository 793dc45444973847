/*
 * Carries the tip flow on after the confirmation prompt: CANCEL, abort and failure all end through
 * the owner's idle screen, while OK opens a number entry for the tip amount handled by
 * TipNumberListener.
 */
package io.mpos.accessories.miura.components;

import io.mpos.accessories.components.interaction.AskForConfirmationListener;
import io.mpos.accessories.components.interaction.ConfirmationKey;
import io.mpos.accessories.components.interaction.InteractionPrompt;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.components.interaction.parameters.InteractionParameters;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

final class TipConfirmationListener implements AskForConfirmationListener {

    private MiuraTippingComponent owner;
    /**
     * Transaction amount, shown above the tip entry.
     */
    private BigDecimal amount;
    private Currency currency;
    /**
     * Prefilled as the default number of the tip entry.
     */
    private BigDecimal suggestedAmount;

    TipConfirmationListener(final MiuraTippingComponent owner, final BigDecimal amount,
                            final Currency currency, final BigDecimal suggestedAmount) {
        super();
        this.owner = owner;
        this.amount = amount;
        this.currency = currency;
        this.suggestedAmount = suggestedAmount;
    }

    @Override
    public final void success(final ConfirmationKey confirmationKey) {
        // Keys other than CANCEL and OK match no case and trigger nothing here.
        switch (confirmationKey) {
            case CANCEL:
                this.owner.showIdleScreenThenFinish(null, null);
                break;
            case OK:
                // An abort that came while the confirmation was open wins over the OK, so no
                // number entry is shown.
                if (this.owner.cancelled) {
                    this.owner.showIdleScreenThenFinish(null, null);
                    return;
                }
                final CurrencyWrapper cw = new CurrencyWrapper(this.currency,
                        this.owner.accessory.getLocale());
                // The currency's exponent, read with the accessory's locale, is passed with 6 to
                // numberFormat so the entry follows that currency.
                final int exponent = cw.getExponent();
                final AskForNumberInteractionParameters parameters = new InteractionParameters.Builder()
                        .askForNumber(InteractionPrompt.ENTER_TIP)
                        .numberFormat(6, exponent)
                        .defaultNumber(this.suggestedAmount)
                        .displayAmountOnTop(this.amount, this.currency)
                        .autoConfirm(false)
                        .build();
                // The number entry's result goes straight to finish, without another idle screen.
                this.owner.interaction.askForNumber(parameters, new TipNumberListener(this.owner));
                break;
        }
    }

    @Override
    public final void aborted() {
        this.owner.showIdleScreenThenFinish(null, null);
    }

    @Override
    public final void failure(final MposError mposError) {
        // The error is carried past the idle screen, so it is reported only once the display is
        // reset.
        this.owner.showIdleScreenThenFinish(null, mposError);
    }

}
