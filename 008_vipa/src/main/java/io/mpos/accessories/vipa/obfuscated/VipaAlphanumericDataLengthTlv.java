/*
 * Builds a binary TLV with tag 14648069 whose value is exactly one byte.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaAlphanumericDataLengthTlv extends MappedBinaryTlv {
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14648069);

    @Override
    public final String getDescription() {
        return "Vipa Alphanumeric Data Length";
    }

    private VipaAlphanumericDataLengthTlv(byte[] value) {
        super(tagBytes, value);
    }

    public static VipaAlphanumericDataLengthTlv fromByte(byte value) {
        // The byte is stored unchanged, so a length of 200 must be passed as (byte) 200, which is
        // -56.
        return new VipaAlphanumericDataLengthTlv(new byte[]{value});
    }
}
