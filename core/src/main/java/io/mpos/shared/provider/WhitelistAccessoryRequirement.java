package io.mpos.shared.provider;

/**
 * A file the accessory must hold (configuration, software, firmware): its name, version and content.
 */
public class WhitelistAccessoryRequirement {

    private final String mName;
    private final String mVersion;
    private final byte[] mData;
    private String mSha256;
    private byte[] mSignature;

    public WhitelistAccessoryRequirement(String name, String version, byte[] data) {
        mName = name;
        mVersion = version;
        mData = data;
    }

    /**
     * A requirement as the whitelist lists it for an accessory that checks what it stores: with the content's hash
     * (hex, as the accessory reports it) and the provider's signature over the data.
     */
    public WhitelistAccessoryRequirement(String name, String version, byte[] data, String sha256, byte[] signature) {
        this(name, version, data);
        mSha256 = sha256;
        mSignature = signature;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    public byte[] getData() {
        return mData;
    }

    public String getSha256() {
        return mSha256;
    }

    public byte[] getSignature() {
        return mSignature;
    }
}
