package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * A dynamic currency conversion offered to the cardholder: the amount in the card's currency, and whether it was taken.
 */
public class DccDetails {

    private final BigDecimal mConvertedAmount;
    private final Currency mConvertedCurrency;
    private DccStatus mStatus = DccStatus.NOT_OFFERED;

    public DccDetails(BigDecimal convertedAmount, Currency convertedCurrency) {
        mConvertedAmount = convertedAmount;
        mConvertedCurrency = convertedCurrency;
    }

    public BigDecimal getConvertedAmount() {
        return mConvertedAmount;
    }

    public Currency getConvertedCurrency() {
        return mConvertedCurrency;
    }

    public DccStatus getStatus() {
        return mStatus;
    }

    public void setStatus(DccStatus status) {
        mStatus = status;
    }
}
