package io.mpos.shared.helper;

import java.util.Arrays;

public final class Helper {

    private Helper() {
    }

    /**
     * The lines cut or padded with empty lines to the size.
     */
    public static String[] ensureStringArrayWithSize(String[] lines, int size) {
        String[] result = Arrays.copyOf(lines, size);
        Arrays.fill(result, Math.min(lines.length, size), size, "");
        return result;
    }
}
