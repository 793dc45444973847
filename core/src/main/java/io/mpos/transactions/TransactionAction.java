/*
 * Lists two kinds of transaction action, with no behaviour of their own.
 */
package io.mpos.transactions;

public enum TransactionAction {
    CREDIT_DEBIT_SELECTION,
    APPLICATION_SELECTION
}
