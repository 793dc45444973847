/*
 * Holds one log tag, the simple class name of IdleScreenAborter, resolved once.
 */
package io.mpos.accessories.vipa.util;

public final class LogTagProvider {
    private static final String tag = IdleScreenAborter.class.getSimpleName();

    public static String getTag() {
        return tag;
    }
}
