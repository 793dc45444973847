/*
 * Mutable holder that chip-reading code fills field by field through setters; every field starts
 * null and stays null until it is set, so readers must allow for any part that the card or
 * accessory did not supply.
 */
package io.mpos.shared.paymentdetails;

/**
 * What the card's chip told: the account, the track 2 equivalent, the expiry, the PIN and SRED data.
 */
public class IccInformation {

    private String mMaskedAccountNumber;
    private String mMaskedTrack2;
    private String mCardholderName;
    private String mExpirationDate;
    private String mCardSequenceNumber;
    /**
     * Each data field from here on sits beside its own KSN field (SRED, PIN, MAC); the two are set
     * separately, and setting one does not set the other.
     */
    private String mSredData;
    private String mSredKSN;
    private String mPinData;
    private String mPinKSN;
    private String mMacData;
    private String mMacKSN;
    /**
     * The track 2 equivalent as raw bytes, kept apart from the string in mMaskedTrack2; neither
     * setter fills the other.
     */
    private byte[] mRawMaskedTrack2Equivalent;

    public IccInformation() {
    }

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        mMaskedAccountNumber = maskedAccountNumber;
    }

    public String getMaskedTrack2() {
        return mMaskedTrack2;
    }

    public void setMaskedTrack2(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    /**
     * Returns the stored array itself, so a caller that changes its bytes changes them in this
     * object too.
     */
    public byte[] getRawMaskedTrack2Equivalent() {
        return mRawMaskedTrack2Equivalent;
    }

    /**
     * Keeps the caller's array as given; later changes by the caller show through the getter.
     */
    public void setRawMaskedTrack2Equivalent(byte[] rawMaskedTrack2Equivalent) {
        mRawMaskedTrack2Equivalent = rawMaskedTrack2Equivalent;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    /**
     * Stored as the text given; this class neither checks nor parses its format.
     */
    public String getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        mExpirationDate = expirationDate;
    }

    public String getCardSequenceNumber() {
        return mCardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        mCardSequenceNumber = cardSequenceNumber;
    }

    public String getSredData() {
        return mSredData;
    }

    public void setSredData(String sredData) {
        mSredData = sredData;
    }

    public String getSredKSN() {
        return mSredKSN;
    }

    public void setSredKSN(String sredKSN) {
        mSredKSN = sredKSN;
    }

    public String getPinData() {
        return mPinData;
    }

    public void setPinData(String pinData) {
        mPinData = pinData;
    }

    public String getPinKSN() {
        return mPinKSN;
    }

    public void setPinKSN(String pinKSN) {
        mPinKSN = pinKSN;
    }

    public String getMacData() {
        return mMacData;
    }

    public void setMacData(String macData) {
        mMacData = macData;
    }

    public String getMacKSN() {
        return mMacKSN;
    }

    public void setMacKSN(String macKSN) {
        mMacKSN = macKSN;
    }
}
