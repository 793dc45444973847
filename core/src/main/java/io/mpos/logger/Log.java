/*
 * Static forwarders to the shared helper log, one per level. Each passes tag and message
 * unchanged, except the warning that takes a throwable.
 */
package io.mpos.logger;

/**
 * The SDK's log under its newer package; it writes to {@link io.mpos.shared.helper.Log}.
 */
public final class Log {

    private Log() {
    }

    public static void i(String tag, String message) {
        io.mpos.shared.helper.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        io.mpos.shared.helper.Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        io.mpos.shared.helper.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        io.mpos.shared.helper.Log.e(tag, message, throwable);
    }

    /**
     * Folds the throwable into the message as ": " plus its toString; the helper's w gets no
     * throwable, so no stack trace is passed on.
     */
    public static void w(String tag, String message, Throwable throwable) {
        io.mpos.shared.helper.Log.w(tag, message + ": " + throwable);
    }
}
