/*
 * Wraps a DF1E value as a binary mapped TLV; the private constructor leaves fromTlv, which checks
 * the tag, as the only way to build one.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class Track2DataTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x1E};

    private Track2DataTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Represents Track 2 data from the card";
    }

    public static Track2DataTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        // The value is passed to the constructor with no length check.
        return new Track2DataTlv(tlv.getValue());
    }
}
