package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * Amounts of a transaction beside its total: the cashback in it.
 */
public class TransactionDetails {

    private BigDecimal mCashbackAmount;

    public BigDecimal getCashbackAmount() {
        return mCashbackAmount;
    }

    public void setCashbackAmount(BigDecimal cashbackAmount) {
        mCashbackAmount = cashbackAmount;
    }
}
