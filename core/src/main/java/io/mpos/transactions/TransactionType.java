package io.mpos.transactions;

public enum TransactionType {
    CHARGE,
    REFUND;

    public boolean isRefund() {
        return this == REFUND;
    }
}
