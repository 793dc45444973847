/*
 * Builds an offset TLV from a Java int through fromInt, the only factory, which hands the int to
 * ByteHelper.intTo24BitArray.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Represents an Offset/Position, coded in 24 bits.
 */
public class OffsetTlv2 extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14656257);

    private OffsetTlv2(final byte[] tag) {
        super(TAG, tag);
    }

    /**
     * The value bytes come from ByteHelper.intTo24BitArray, and the tag is always TAG.
     */
    public static OffsetTlv2 fromInt(int value) {
        return new OffsetTlv2(ByteHelper.intTo24BitArray(value));
    }

    @Override
    public String getDescription() {
        return "MIURA Offset";
    }
}
