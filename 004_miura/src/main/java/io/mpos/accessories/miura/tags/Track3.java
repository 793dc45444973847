/*
 * Wraps a received Track 3 TLV as alphanumeric-special text. fromTlv checks only the tag, so no
 * length bound applies, unlike the 40-byte limit in MaskedTrack2.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class Track3 extends MappedAlphanumericSpecialTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x5F23);

    private Track3(byte[] values) {
        super(tag, values);
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Track 3";
    }

    /**
     * A TLV under any other tag throws IllegalArgumentException naming the expected tag in hex. An
     * empty value is accepted.
     */
    public static Track3 fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));

        }
        return new Track3(tlv.getValue());
    }
}
