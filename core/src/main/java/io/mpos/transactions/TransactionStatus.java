package io.mpos.transactions;

public enum TransactionStatus {
    PENDING,
    APPROVED,
    DECLINED,
    ABORTED,
    ERROR,
    INITIALIZED;

    /**
     * Whether the transaction has ended with this status.
     */
    public boolean isFinal() {
        return this == APPROVED || this == DECLINED || this == ABORTED || this == ERROR;
    }
}
