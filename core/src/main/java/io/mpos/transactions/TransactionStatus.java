package io.mpos.transactions;

public enum TransactionStatus {
    PENDING,
    APPROVED,
    DECLINED,
    ABORTED,
    ERROR,
    ACCEPTED,
    INCONCLUSIVE,
    INITIALIZED,
    UNKNOWN;

    /**
     * Whether the transaction has ended with this status.
     */
    public boolean isFinal() {
        return this == APPROVED || this == DECLINED || this == ABORTED || this == ERROR;
    }
}
