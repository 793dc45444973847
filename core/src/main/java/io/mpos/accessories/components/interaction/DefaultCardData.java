package io.mpos.accessories.components.interaction;

public class DefaultCardData implements CardData {

    private final String mAccountNumber;
    private final String mExpiryDate;
    private final String mCvv;
    private String mSredData;
    private String mSredKsn;

    public DefaultCardData(String accountNumber, String expiryDate, String cvv) {
        mAccountNumber = accountNumber;
        mExpiryDate = expiryDate;
        mCvv = cvv;
    }

    /**
     * Card data that the accessory encrypted (SRED): the masked account number and the expiry, with the SRED data
     * and its key serial number; no CVV in the clear.
     */
    public DefaultCardData(String sredData, String sredKsn, String maskedAccountNumber, String expiryYear, String expiryMonth) {
        this(maskedAccountNumber, expiryMonth == null || expiryYear == null ? null : expiryMonth + expiryYear, null);
        mSredData = sredData;
        mSredKsn = sredKsn;
    }

    public String getSredData() {
        return mSredData;
    }

    public String getSredKsn() {
        return mSredKsn;
    }

    @Override
    public String getAccountNumber() {
        return mAccountNumber;
    }

    @Override
    public String getExpiryDate() {
        return mExpiryDate;
    }

    @Override
    public String getCvv() {
        return mCvv;
    }
}
