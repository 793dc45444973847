package io.mpos.shared.workflows.accessory;

/**
 * A configuration file or setting of the accessory and its version.
 */
public class ConfigurationItem {

    private final String mName;
    private final String mValue;
    private final String mVersion;
    private final byte[] mData;

    public ConfigurationItem(String name, String value, String version, byte[] data) {
        mName = name;
        mValue = value;
        mVersion = version;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public String getVersion() {
        return mVersion;
    }

    public byte[] getData() {
        return mData;
    }

}
