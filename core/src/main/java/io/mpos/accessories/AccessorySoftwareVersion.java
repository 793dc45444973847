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

    /**
     * The version's numbers, most significant first; a family overrides this for its format.
     */
    protected Integer[] getVersionParts() {
        String[] parts = mVersion.split("\\D+");
        Integer[] result = new Integer[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        }
        return result;
    }

    /**
     * Compares the versions number by number; a missing number counts as 0.
     */
    public int compareTo(T other) {
        return compareVersionParts(getVersionParts(), other.getVersionParts());
    }

    /**
     * Compares two versions' numbers one by one, most significant first; a missing number counts as 0.
     */
    public static int compareVersionParts(Integer[] mine, Integer[] theirs) {
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int difference = Integer.compare(i < mine.length ? mine[i] : 0, i < theirs.length ? theirs[i] : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    public boolean isLowerThan(T other) {
        return compareTo(other) < 0;
    }

    public boolean isGreaterThanOrEqualTo(T other) {
        return compareTo(other) >= 0;
    }

    @Override
    public String toString() {
        return mVersion;
    }
}
