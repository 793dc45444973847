package io.mpos.shared.workflows.accessory;

/**
 * A configuration file or setting of the accessory and its version.
 */
public class ConfigurationItem {

    private final String mName;
    private final String mValue;
    private final String mVersion;
    private final String mHash;

    public ConfigurationItem(String name, String value, String version, String hash) {
        mName = name;
        mValue = value;
        mVersion = version;
        mHash = hash;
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

    /**
     * The hash of the item's content as the accessory reports it (hex), which a whitelist's requirement compares with.
     */
    public String getHash() {
        return mHash;
    }

}
