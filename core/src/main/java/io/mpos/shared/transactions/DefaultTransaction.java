package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.CardDetails;
import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;

import java.math.BigDecimal;

/**
 * A payment as the accessory processes it: amount, currency, type, status, the card's payment details,
 * and the provider it is processed for.
 */
public class DefaultTransaction implements BaseTransaction {

    private final BigDecimal mAmount;
    private final Currency mCurrency;
    private final TransactionType mType;
    private final DefaultProvider mProvider;
    private final DefaultPaymentDetails mPaymentDetails = new DefaultPaymentDetails();
    private TransactionStatus mStatus = TransactionStatus.PENDING;
    private TransactionMode mMode = TransactionMode.ONLINE;
    private MposError mError;
    private final long mCreatedTimestamp = System.currentTimeMillis();
    private DccDetails mDccDetails = new DccDetails(null, null, null);
    private DefaultReceiptDetails mReceiptDetails;
    private TransactionState mState = TransactionState.UNKNOWN;
    private boolean mOverwriteTypeToRefund;
    private Accessory mAccessory;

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

    /**
     * The currency conversion of this transaction; its status tells whether one was offered or applied.
     */
    @Override
    public DccDetails getDccDetails() {
        return mDccDetails;
    }

    public void setDccDetails(DccDetails dccDetails) {
        mDccDetails = dccDetails;
    }

    public DefaultReceiptDetails getReceiptDetails() {
        return mReceiptDetails;
    }

    public void setReceiptDetails(DefaultReceiptDetails receiptDetails) {
        mReceiptDetails = receiptDetails;
    }

    public TransactionState getState() {
        return mState;
    }

    /**
     * The transaction moved on to the step (the SDK shows it).
     */
    public void propagateStateChange(TransactionState state) {
        mState = state;
    }

    /**
     * Whether the transaction goes to the card as a refund whatever its type (a refund through the DCC flow).
     */
    public boolean isOverwriteTypeToRefund() {
        return mOverwriteTypeToRefund;
    }

    public void setOverwriteTypeToRefund(boolean overwriteTypeToRefund) {
        mOverwriteTypeToRefund = overwriteTypeToRefund;
    }

    /**
     * The accessory that processes the transaction.
     */
    public Accessory getAccessory() {
        return mAccessory;
    }

    public void setAccessory(Accessory accessory) {
        mAccessory = accessory;
    }

    private final TransactionDetails mDetails = new TransactionDetails();
    private final TransactionStatusDetails mStatusDetails = new TransactionStatusDetails();
    private CardDetails mCardDetails;

    public TransactionDetails getDetails() {
        return mDetails;
    }

    public TransactionStatusDetails getStatusDetails() {
        return mStatusDetails;
    }

    public CardDetails getCardDetails() {
        return mCardDetails;
    }

    public void setCardDetails(CardDetails cardDetails) {
        mCardDetails = cardDetails;
    }
}
