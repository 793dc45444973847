package io.mpos.accessories.components.interaction;

public class DefaultCardData implements CardData {

    private final String mAccountNumber;
    private final String mExpiryDate;
    private final String mCvv;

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
}
