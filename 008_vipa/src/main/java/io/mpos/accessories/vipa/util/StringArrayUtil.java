package io.mpos.accessories.vipa.util;

public final class StringArrayUtil {
    /**
     * Extracts the first element only if it exists, otherwise return an empty string.
     */
    public static String firstOrEmpty(String[] strs) {
        // Null and empty arrays both give "". A null first element is returned as null.
        if (strs == null || strs.length == 0) {
            return "";
        }

        return strs[0];
    }
}
