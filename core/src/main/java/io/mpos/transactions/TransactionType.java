/*
 * Transaction kinds, where isRefund is true for REFUND only, not for CREDIT.
 */
package io.mpos.transactions;

public enum TransactionType {
    CHARGE,
    REFUND,
    CREDIT,
    PREAUTHORIZE,
    VERIFICATION,
    UNKNOWN;

    public boolean isRefund() {
        return this == REFUND;
    }
}
