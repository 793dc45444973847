/*
 * Holds what a tip request needs: the transaction's amount and currency, and an optional suggested
 * tip. The Builder takes the two required values in its constructor and the suggestion through a
 * chained setter. build() copies all three into final fields, so later changes to the builder
 * don't reach an object already built.
 */
package io.mpos.accessories.components.input.parameters;

import io.mpos.transactions.Currency;

import java.math.BigDecimal;

public class AskForTipParameters {

    private final BigDecimal mTransactionAmount;
    private final Currency mCurrency;
    private final BigDecimal mSuggestedAmount;

    private AskForTipParameters(Builder builder) {
        mTransactionAmount = builder.mTransactionAmount;
        mCurrency = builder.mCurrency;
        mSuggestedAmount = builder.mSuggestedAmount;
    }

    public BigDecimal getTransactionAmount() {
        return mTransactionAmount;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public BigDecimal getSuggestedAmount() {
        return mSuggestedAmount;
    }

    public static class Builder {

        private final BigDecimal mTransactionAmount;
        private final Currency mCurrency;
        /**
         * Stays null unless suggestedAmount() is called, so getSuggestedAmount() can return null.
         */
        private BigDecimal mSuggestedAmount;

        public Builder(BigDecimal transactionAmount, Currency currency) {
            mTransactionAmount = transactionAmount;
            mCurrency = currency;
        }

        public Builder suggestedAmount(BigDecimal suggestedAmount) {
            mSuggestedAmount = suggestedAmount;
            return this;
        }

        public AskForTipParameters build() {
            return new AskForTipParameters(this);
        }
    }
}
