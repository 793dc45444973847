package io.mpos.accessories.components.input;

import io.mpos.errors.MposError;

import java.math.BigDecimal;

public interface AskForTipListener {

    /**
     * @param tipGiven whether the cardholder gave a tip
     * @param amount   the tip, or null
     */
    void success(boolean tipGiven, BigDecimal amount);

    void failure(MposError error);
}
