package io.mpos.transactions;

import java.math.BigDecimal;

/**
 * A dynamic currency conversion offer: the amount in the cardholder's currency, the hint shown with it (rate and
 * mark-up), and its status (not applicable until the SDK offers it).
 */
public class DccDetails {

    private final Currency mConvertedCurrency;
    private final BigDecimal mConvertedAmount;
    private final String mConversionHint;
    private DccStatus mStatus = DccStatus.NOT_APPLICABLE;

    public DccDetails(Currency convertedCurrency, BigDecimal convertedAmount, String conversionHint) {
        mConvertedCurrency = convertedCurrency;
        mConvertedAmount = convertedAmount;
        mConversionHint = conversionHint;
    }

    public Currency getConvertedCurrency() {
        return mConvertedCurrency;
    }

    public BigDecimal getConvertedAmount() {
        return mConvertedAmount;
    }

    public String getConversionHint() {
        return mConversionHint;
    }

    public DccStatus getStatus() {
        return mStatus;
    }

    public void setStatus(DccStatus status) {
        mStatus = status;
    }
}
