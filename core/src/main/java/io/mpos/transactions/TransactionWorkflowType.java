package io.mpos.transactions;

/**
 * How the card data of a transaction is taken.
 */
public enum TransactionWorkflowType {
    POS,
    MOTO,
    GIFT_CARD,
    EBT
}
