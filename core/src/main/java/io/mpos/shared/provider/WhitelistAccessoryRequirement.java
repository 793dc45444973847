package io.mpos.shared.provider;

/**
 * A file the accessory must hold (configuration, software, firmware): its name, version and content.
 */
public class WhitelistAccessoryRequirement {

    private String mName;
    private String mVersion;
    private byte[] mData;

    public WhitelistAccessoryRequirement(String name, String version, byte[] data) {
        mName = name;
        mVersion = version;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }
}
