package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Offset
 */
public final class Offset extends MappedNumericTlv {

    /**
     * TLV information
     * Tag Name: Offset
     */
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656258);

    private Offset(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from an offset value.
     *
     * @param offset offset value, stored as 24 bits
     * @return offset object
     */
    public static Offset fromValue(final int offset) {
        // Three bytes hold at most 16,777,215; the range of offset is not checked here.
        byte[] value = ByteHelper.intTo24BitArray(offset);
        return new Offset(value);
    }

    @Override
    public String getDescription() {
        return "MIURA Offset";
    }
}
