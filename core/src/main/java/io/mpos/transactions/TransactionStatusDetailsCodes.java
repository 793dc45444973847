package io.mpos.transactions;

/**
 * Why a transaction has its status.
 */
public enum TransactionStatusDetailsCodes {
    UNKNOWN,
    DECLINED_TOO_MANY_TAPS,
    SCA_ONLINE_PIN_REQUIRED,
    SCA_CONTACT_REQUIRED;

    /**
     * Whether the transaction stopped for strong customer authentication, to be done again with PIN or chip.
     */
    public boolean isScaScenario() {
        return this == SCA_ONLINE_PIN_REQUIRED || this == SCA_CONTACT_REQUIRED;
    }
}
