package io.mpos.shared.helper;

public final class Log {

    private Log() {
    }

    public static void i(String tag, String message) {
        System.err.println("I/" + tag + ": " + message);
    }
}
