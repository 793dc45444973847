/*
 * Static helpers that turn text into bytes and back in a fixed charset, print bytes as hex, and
 * keep only the digits of a text.
 */
package io.mpos.specs.helper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class EnDecodeHelper {

    private EnDecodeHelper() {
    }

    public static byte[] toAscii(String text) {
        // Characters outside ASCII become '?' bytes, because getBytes replaces whatever the
        // charset cannot map.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] toUtf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] toISOLatin1(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] toWindowsCP1252(String text) {
        return text.getBytes(Charset.forName("windows-1252"));
    }

    public static String fromISOLatin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static String fromUtf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The bytes as upper-case hex without separators.
     */
    public static String fromHex(byte[] bytes) {
        return ByteHelper.toHexShortString(bytes);
    }

    public static String removeAllExceptNumeric(String text) {
        // Drops every character that is not a decimal digit, so "12-34 a" gives "1234".
        return text.replaceAll("\\D", "");
    }

    public static String fromAscii(byte[] bytes) {
        // Bytes above 0x7F decode to the replacement character.
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
