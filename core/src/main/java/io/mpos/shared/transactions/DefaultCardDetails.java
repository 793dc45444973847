/*
 * Card data for a transaction, kept as CardDetails: the cardholder name, masked card number and
 * expiry are filled in through setters. Magstripe information can only be set by the constructor.
 */
package io.mpos.shared.transactions;

import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.transactions.CardDetails;

public class DefaultCardDetails implements CardDetails {

    private MagstripeInformation mMagstripeInformation;

    private String mCardHolderName;
    private String mMaskedCardNumber;
    private int mExpiryMonth;
    private int mExpiryYear;

    /**
     * Leaves the magstripe information null. The strings stay null, and expiry month and year stay
     * 0, until their setters are called.
     */
    public DefaultCardDetails() {
    }

    /**
     * Stores the given reference as is; this is the only way to set the magstripe information.
     */
    public DefaultCardDetails(MagstripeInformation magstripeInformation) {
        mMagstripeInformation = magstripeInformation;
    }

    public MagstripeInformation getMagstripeInformation() {
        return mMagstripeInformation;
    }

    public String getCardHolderName() {
        return mCardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        mCardHolderName = cardHolderName;
    }

    public String getMaskedCardNumber() {
        return mMaskedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        mMaskedCardNumber = maskedCardNumber;
    }

    public int getExpiryMonth() {
        return mExpiryMonth;
    }

    public void setExpiryMonth(int expiryMonth) {
        mExpiryMonth = expiryMonth;
    }

    public int getExpiryYear() {
        return mExpiryYear;
    }

    public void setExpiryYear(int expiryYear) {
        mExpiryYear = expiryYear;
    }
}
