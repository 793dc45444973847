package io.mpos.shared.helper;

import io.mpos.specs.helper.ByteHelper;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's log: t(race) and d(ebug) for the protocol's details (java.util.logging, hidden by default),
 * i(nfo), w(arning) and e(rror) on standard error.
 */
public final class Log {

    private Log() {
    }

    public static void t(String tag, String message) {
        Logger.getLogger(tag).finest(message);
    }

    /**
     * Traces the message with the bytes as hex.
     */
    public static void t(String tag, String message, byte[] bytes) {
        Logger logger = Logger.getLogger(tag);
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(message + ByteHelper.toHexString(bytes));
        }
    }

    public static void d(String tag, String message) {
        Logger.getLogger(tag).fine(message);
    }

    public static void i(String tag, String message) {
        System.err.println("I/" + tag + ": " + message);
    }

    public static void w(String tag, String message) {
        System.err.println("W/" + tag + ": " + message);
    }

    public static void e(String tag, String message) {
        System.err.println("E/" + tag + ": " + message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        e(tag, message + ": " + throwable);
    }
}
