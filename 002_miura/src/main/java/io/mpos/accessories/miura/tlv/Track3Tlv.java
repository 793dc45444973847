/*
 * Converts a parsed primitive TLV under tag 5F23 into a typed track 3 TLV with an
 * alphanumeric-special value. fromTlv checks only the tag and copies the value unchanged, at any
 * length.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <p>
 * <code>5F23</code>
 * <p>
 * Track 3 data.
 */
public class Track3Tlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x5F23);

    private Track3Tlv(byte[] value) {
        super(tag, value);
    }

    public static Track3Tlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new Track3Tlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Track 3";
    }
}
