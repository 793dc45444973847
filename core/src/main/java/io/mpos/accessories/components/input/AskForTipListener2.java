/*
 * Ends a tip request with the tip amount, an abort without a reason, or an error.
 */
package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;

import java.math.BigDecimal;

public interface AskForTipListener2 {

    void success(BigDecimal amount);

    void aborted();

    void failure(MposError error);
}
