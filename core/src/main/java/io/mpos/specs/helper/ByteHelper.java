package io.mpos.specs.helper;

import java.util.Arrays;
import java.util.Locale;

public final class ByteHelper {

    private ByteHelper() {
    }

    /**
     * The big-endian bytes of the value without its leading zero bytes (at least one byte), e.g. 0xDFA208 gives DF A2 08.
     */
    public static byte[] intToStrippedByteArray(int value) {
        int length = 1;
        while (length < 4 && (value >>> (8 * length)) != 0) {
            length++;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (value >>> (8 * (length - 1 - i)));
        }
        return result;
    }

    public static byte[] intTo24BitArray(int value) {
        return new byte[]{(byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * The unsigned big-endian value of up to four bytes, as {@link #to32BitUnsignedInteger(byte[])}.
     */
    public static int to32BitInteger(byte[] bytes) {
        return to32BitUnsignedInteger(bytes);
    }

    /**
     * The value as four bytes, big-endian.
     */
    public static byte[] intTo32BitArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Up to four bytes read as one unsigned big-endian number.
     */
    public static int to32BitUnsignedInteger(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int signedByteToUnsigned(Byte value) {
        return value & 0xFF;
    }

    /**
     * The two arrays one after the other.
     */
    public static byte[] append(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Upper-case hex, the bytes separated by spaces: "DF A2 08".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.ROOT, "%02X", b));
        }
        return sb.toString();
    }

    public static String toHexString(byte value) {
        return toHexString(new byte[]{value});
    }

    public static String toHexString(int value) {
        return toHexString(intToStrippedByteArray(value));
    }

    /**
     * Upper-case hex without separators: "DFA208".
     */
    public static String toHexShortString(byte[] bytes) {
        return bytes == null ? "null" : toHexString(bytes).replace(" ", "");
    }

    /**
     * The bytes of a hex string; spaces are ignored.
     */
    public static byte[] fromHexString(String hex) {
        String digits = hex.replace(" ", "");
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
