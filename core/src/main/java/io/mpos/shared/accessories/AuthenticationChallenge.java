package io.mpos.shared.accessories;

/**
 * The accessory's answer in an authentication with the provider's server, if the key injection needs one.
 */
public class AuthenticationChallenge {

    private final byte[] mData;

    public AuthenticationChallenge(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
