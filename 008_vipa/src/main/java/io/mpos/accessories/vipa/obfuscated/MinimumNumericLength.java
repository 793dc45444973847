/*
 * Wraps a single byte as the value of a binary TLV for the minimum numeric data length.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MinimumNumericLength extends MappedBinaryTlv {
    private MinimumNumericLength(byte[] value) {
        super(TAG, value);
    }

    private static byte[] TAG = ByteHelper.intToStrippedByteArray(0xdf8306);

    public static MinimumNumericLength fromByte(byte data) {
        // The byte is stored unchanged, so values above 127 arrive here as negative Java bytes.
        return new MinimumNumericLength(new byte[]{data});
    }


    @Override
    public String getDescription() {
        return "Vipa Minimum Numeric Data Length";
    }
}
