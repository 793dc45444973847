/*
 * Callbacks for numeric input on the terminal; each receives the reporting chain handler, so a
 * listener can tell sources apart.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;
import io.mpos.errors.MposError;

public interface AmountInputListener {

    void onNumericInputEntered(AbstractMiuraChainHandler handler, String value);

    void onNumericInputCanceled(AbstractMiuraChainHandler handler);

    void onNumericInputError(AbstractMiuraChainHandler handler, MposError error);
}
