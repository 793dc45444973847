package io.mpos.shared.accessories;

import java.util.Base64;

/**
 * The accessory's answer in an authentication with the provider's server, if the key injection needs one.
 */
public class AuthenticationChallenge {

    private byte[] mData;
    private String mEncodedData;
    private String mKsn;

    public AuthenticationChallenge() {
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * Keeps the accessory's answer, and its Base64 form in which it goes to the server.
     */
    public void setAndEncodeData(byte[] data) {
        mData = data;
        mEncodedData = Base64.getEncoder().encodeToString(data);
    }

    public String getEncodedData() {
        return mEncodedData;
    }

    /**
     * The key serial number of the key that the accessory answered with, as hex.
     */
    public String getKsn() {
        return mKsn;
    }

    public void setKsn(String ksn) {
        mKsn = ksn;
    }
}
