package io.mpos.transactions;

/**
 * What a transaction waits for on the accessory.
 */
public enum TransactionState {
    UNKNOWN,
    AWAITING_CARD,
    AWAITING_APPLICATION_SELECTION,
    AWAITING_PIN,
    AWAITING_ONLINE_AUTHORIZATION
}
