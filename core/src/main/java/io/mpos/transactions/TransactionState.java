package io.mpos.transactions;

/**
 * The step a transaction is at, as the SDK shows it.
 */
public enum TransactionState {
    UNKNOWN,
    AWAITING_PIN
}
