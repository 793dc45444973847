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
    UNKNOWN
}
