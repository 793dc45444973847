package io.mpos.shared.transactions;

import io.mpos.errors.MposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactions.Currency;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

/**
 * A payment as the accessory processes it: amount, currency, type, status, the card's payment details,
 * and the provider it is processed for.
 */
public class DefaultTransaction {

    private final BigDecimal mAmount;
    private final Currency mCurrency;
    private final TransactionType mType;
    private final DefaultProvider mProvider;
    private final DefaultPaymentDetails mPaymentDetails = new DefaultPaymentDetails();
    private TransactionStatus mStatus = TransactionStatus.PENDING;
    private TransactionMode mMode = TransactionMode.ONLINE;
    private MposError mError;
    private final long mCreatedTimestamp = System.currentTimeMillis();

    public DefaultTransaction(BigDecimal amount, Currency currency, TransactionType type, DefaultProvider provider) {
        mAmount = amount;
        mCurrency = currency;
        mType = type;
        mProvider = provider;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public TransactionType getType() {
        return mType;
    }

    public DefaultProvider getProvider() {
        return mProvider;
    }

    /**
     * When the transaction was created, in milliseconds since the epoch.
     */
    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    public DefaultPaymentDetails getPaymentDetails() {
        return mPaymentDetails;
    }

    public TransactionStatus getStatus() {
        return mStatus;
    }

    public void setStatus(TransactionStatus status) {
        mStatus = status;
    }

    /**
     * Whether the transaction may go online to the issuer (ONLINE) or is decided on the accessory (OFFLINE).
     */
    public TransactionMode getMode() {
        return mMode;
    }

    public void setMode(TransactionMode mode) {
        mMode = mode;
    }

    /**
     * The error that ended the transaction (its status then is ERROR).
     */
    public MposError getError() {
        return mError;
    }

    public void setError(MposError error) {
        mError = error;
    }
}
