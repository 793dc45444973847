package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;

import java.math.BigDecimal;

/**
 * The answer to a tip request. Two generations: success(tipGiven, amount), or success(amount) and cancel();
 * a listener implements one, and each call reaches it through the other.
 */
public interface AskForTipListener {

    /**
     * @param tipGiven whether the cardholder gave a tip
     * @param amount   the tip, or null
     */
    default void success(boolean tipGiven, BigDecimal amount) {
        if (tipGiven) {
            success(amount);
        } else {
            cancel();
        }
    }

    default void success(BigDecimal amount) {
        success(true, amount);
    }

    default void cancel() {
        success(false, null);
    }

    void failure(MposError error);
}
