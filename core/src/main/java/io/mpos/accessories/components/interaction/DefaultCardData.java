package io.mpos.accessories.components.interaction;

public class DefaultCardData implements CardData {

    private final String mAccountNumber;
    private final String mExpiryDate;
    private final String mCvv;
    private String mSred;
    private String mKsn;
    private String mMaskedPan;
    private String mExpiryMonth;
    private String mExpiryYear;

    public DefaultCardData(String accountNumber, String expiryDate, String cvv) {
        mAccountNumber = accountNumber;
        mExpiryDate = expiryDate;
        mCvv = cvv;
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

    /**
     * Card data as an accessory with a secure keyboard gives it: encrypted (SRED data and its KSN), the masked
     * account number, and the expiry's month (MM) and year (YY) if asked.
     */
    public DefaultCardData(String sred, String ksn, String maskedPan, String expiryMonth, String expiryYear) {
        this(maskedPan, expiryMonth == null || expiryYear == null ? null : expiryMonth + expiryYear, null);
        mSred = sred;
        mKsn = ksn;
        mMaskedPan = maskedPan;
        mExpiryMonth = expiryMonth;
        mExpiryYear = expiryYear;
    }

    public String getSred() {
        return mSred;
    }

    public String getKsn() {
        return mKsn;
    }

    public String getMaskedPan() {
        return mMaskedPan;
    }

    public String getExpiryMonth() {
        return mExpiryMonth;
    }

    public String getExpiryYear() {
        return mExpiryYear;
    }

    @Override
    public String toString() {
        return "sred=" + mSred + " ksn=" + mKsn + " maskedPan=" + mMaskedPan + " expiry=" + getExpiryDate();
    }
}
