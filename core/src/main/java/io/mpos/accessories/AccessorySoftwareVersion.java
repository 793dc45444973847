package io.mpos.accessories;

/**
 * A software version of an accessory, as the accessory reports it; each family parses its own format.
 *
 * @param <T> the family's version class
 */
public abstract class AccessorySoftwareVersion<T extends AccessorySoftwareVersion<T>> {

    private final String mVersion;

    protected AccessorySoftwareVersion(String version) {
        mVersion = version;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return mVersion;
    }
}
