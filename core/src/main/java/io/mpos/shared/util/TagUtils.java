package io.mpos.shared.util;

import io.mpos.specs.bertlv.PrimitiveTlv;

/**
 * Reads the Terminal Verification Results (95), byte 3: the cardholder verification.
 */
public final class TagUtils {

    private TagUtils() {
    }

    /** PIN entry required, PIN pad present, but the PIN was not entered (byte 3, bit 4). */
    public static boolean isPinBypassed(PrimitiveTlv terminalVerificationResults) {
        return hasBit(terminalVerificationResults, 0x08);
    }

    /** PIN try limit exceeded (byte 3, bit 6). */
    public static boolean isPinTryLimitExceeded(PrimitiveTlv terminalVerificationResults) {
        return hasBit(terminalVerificationResults, 0x20);
    }

    private static boolean hasBit(PrimitiveTlv tvr, int bit) {
        return tvr != null && tvr.getValue().length > 2 && (tvr.getValue()[2] & bit) != 0;
    }
}
