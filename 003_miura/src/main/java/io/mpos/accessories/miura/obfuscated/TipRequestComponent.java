/*
 * Declares an accessory component that asks for a tip: requestTip takes the basic tipping
 * parameters, the transaction parameters and an AskForTipListener, all marked not null.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.input.AskForTipListener;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.parameters.TransactionParameters;

import org.jetbrains.annotations.NotNull;

public interface TipRequestComponent extends AccessoryComponent {
    void requestTip(@NotNull TippingParameters.BasicTippingParameters parameters, @NotNull TransactionParameters transactionParameters, @NotNull AskForTipListener listener);
}
