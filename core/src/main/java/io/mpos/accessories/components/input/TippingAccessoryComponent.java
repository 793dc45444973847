package io.mpos.accessories.components.input;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.input.parameters.AskForTipParameters;
import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public interface TippingAccessoryComponent extends AccessoryComponent {

    boolean isBusy();

    void abort();

    void addListener(AskForTipListener listener);

    void removeListener(AskForTipListener listener);

    /**
     * Asks for a tip on the amount; the answer goes to the listeners added.
     */
    void askForTip(BigDecimal transactionAmount, Currency currency, BigDecimal suggestedAmount);

    void askForTip(AskForTipParameters parameters, AskForTipListener2 listener);
}
