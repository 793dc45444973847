package io.mpos.shared.helper;

import java.util.logging.Logger;

public final class Log {

    private Log() {
    }

    public static void i(String tag, String message) {
        Logger.getLogger(tag).info(message);
    }
}
