/*
 * Builds a two-byte number-format TLV from a precision byte and a scale byte.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Number format, made of two bytes.
 */
public class NumberFormatTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14656007);
    /**
     * Matches the length of the array that fromBytes builds.
     */
    public static int BYTE_COUNT = 2;

    private NumberFormatTlv(final byte[] tag) {
        super(TAG, tag);
    }

    /**
     * Precision goes first and scale second: precision 5 and scale 2 give {5, 2}.
     */
    public static NumberFormatTlv fromBytes(byte precision, byte scale) {
        return new NumberFormatTlv(new byte[]{precision, scale});
    }

    @Override
    public String getDescription() {
        return "MIURA Number Format";
    }
}
