package io.mpos.transactions;

public enum TransactionStatus {
    PENDING,
    APPROVED,
    DECLINED,
    ABORTED,
    ERROR
}
