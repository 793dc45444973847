/*
 * Builds a two-byte numeric TLV under tag 0xdfa207, storing flag first and separatorMarks second;
 * ConfigureTransactionCommand fills it from its cla and ins fields.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Number Format
 */
public final class NumberFormatTlv extends MappedNumericTlv {
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfa207);

    private NumberFormatTlv(final byte[] value) {
        super(TAG, value);
    }

    public static NumberFormatTlv create(byte flag, byte separatorMarks) {
        return new NumberFormatTlv(new byte[]{flag, separatorMarks});
    }

    @Override
    public String getDescription() {
        return "MIURA Number Format";
    }
}
