package io.mpos.shared.provider;

/**
 * A file the accessory must hold (configuration, software, firmware): its name, version and content.
 */
public class WhitelistAccessoryRequirement {

    private final String mName;
    private final String mVersion;
    private final byte[] mData;

    public WhitelistAccessoryRequirement(String name, String version, byte[] data) {
        mName = name;
        mVersion = version;
        mData = data;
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


    /**
     * The MD5 of the file's data, as 32 lower-case hex digits, or null without data.
     */
    public String getMd5() {
        if (getData() == null) {
            return null;
        }
        try {
            return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(getData())));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
