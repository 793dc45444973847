package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.helper.ByteHelper;

/**
 * A primitive object of a known tag whose value is numeric (EMV format n: BCD digits, right justified);
 * as string it is the digits.
 */
public abstract class MappedNumericTlv extends MappedBinaryTlv {

    protected MappedNumericTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    /**
     * The digits as BCD of the given number of bytes, padded with leading zeros.
     */
    public static byte[] encodeValueFixedLength(String digits, int byteCount) {
        return bcd(digits, byteCount);
    }

    protected static byte[] bcd(String digits, int byteCount) {
        String padded = "0".repeat(Math.max(0, 2 * byteCount - digits.length())) + digits;
        return ByteHelper.fromHexString(padded.substring(0, 2 * byteCount));
    }
}
