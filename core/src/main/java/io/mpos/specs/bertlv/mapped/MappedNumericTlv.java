package io.mpos.specs.bertlv.mapped;

/**
 * A primitive object of a known tag whose value is numeric (EMV format n: BCD digits, right justified);
 * as string it is the digits.
 */
public abstract class MappedNumericTlv extends MappedBinaryTlv {

    protected MappedNumericTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    /**
     * The BCD value of the digits, left padded with zeros to the byte count.
     */
    /**
     * The digits as BCD of the given number of bytes, padded with leading zeros.
     */
    public static byte[] encodeValueFixedLength(String digits, int byteCount) {
        return bcd(digits, byteCount);
    }

    protected static byte[] bcd(String digits, int byteCount) {
        String padded = "0".repeat(Math.max(0, 2 * byteCount - digits.length())) + digits;
        byte[] result = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            result[i] = (byte) Integer.parseInt(padded.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
