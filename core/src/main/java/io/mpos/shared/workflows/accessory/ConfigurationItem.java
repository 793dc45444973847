package io.mpos.shared.workflows.accessory;

/**
 * A configuration file or setting of the accessory and its version.
 */
public class ConfigurationItem {

    private String mName;
    private String mValue;
    private String mVersion;
    private byte[] mData;

    public ConfigurationItem(String name, String value, String version, byte[] data) {
        mName = name;
        mValue = value;
        mVersion = version;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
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
