package io.mpos.shared.paymentdetails;

/**
 * What the card's stripe told.
 */
public class MagstripeInformation {

    private String mCardholderName;
    private final String mMaskedTrack2;
    private String mMaskedAccountNumber;
    private String mServiceCode;
    private byte[] mRawTrack2;
    private String mUnencryptedTrack1;
    private String mUnencryptedTrack2;
    private String mUnencryptedTrack3;
    private String mSredData;
    private String mSredKSN;

    public MagstripeInformation(String maskedTrack2) {
        mMaskedTrack2 = maskedTrack2;
    }

    public MagstripeInformation(String maskedAccountNumber, String maskedTrack2, String unencryptedTrack3, String sredData, String sredKSN) {
        mMaskedAccountNumber = maskedAccountNumber;
        mMaskedTrack2 = maskedTrack2;
        mUnencryptedTrack3 = unencryptedTrack3;
        mSredData = sredData;
        mSredKSN = sredKSN;
    }

    public String getCardholderName() {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName) {
        mCardholderName = cardholderName;
    }

    public String getMaskedTrack2() {
        return mMaskedTrack2;
    }

    public String getMaskedAccountNumber() {
        return mMaskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        mMaskedAccountNumber = maskedAccountNumber;
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    public void setServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
    }

    public void setServiceCode(MagstripeServiceCode serviceCode) {
        mServiceCode = serviceCode.getServiceCode();
    }

    public byte[] getRawTrack2() {
        return mRawTrack2;
    }

    public void setRawTrack2(byte[] rawTrack2) {
        mRawTrack2 = rawTrack2;
    }

    public String getUnencryptedTrack1() {
        return mUnencryptedTrack1;
    }

    public void setUnencryptedTrack1(String unencryptedTrack1) {
        mUnencryptedTrack1 = unencryptedTrack1;
    }

    public String getUnencryptedTrack2() {
        return mUnencryptedTrack2;
    }

    public void setUnencryptedTrack2(String unencryptedTrack2) {
        mUnencryptedTrack2 = unencryptedTrack2;
    }

    public String getUnencryptedTrack3() {
        return mUnencryptedTrack3;
    }

    public void setUnencryptedTrack3(String unencryptedTrack3) {
        mUnencryptedTrack3 = unencryptedTrack3;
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
}
