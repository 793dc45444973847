/*
 * Wraps a masked Track 2 TLV as alphanumeric-special text. It is built either from raw bytes or
 * from a parsed TLV whose tag and upper length are checked.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class MaskedTrack2 extends MappedAlphanumericSpecialTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE22);

    private MaskedTrack2(byte[] value) {
        super(tag, value);
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Masked Track 2";
    }

    /**
     * Makes neither of the checks in fromTlv, so bytes of any length are wrapped.
     */
    public static MaskedTrack2 fromBytes(byte[] bytes) {
        return new MaskedTrack2(bytes);
    }

    public static MaskedTrack2 fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));

        }
        // Only an upper bound applies: 40 bytes passes, 41 bytes throws, and an empty value is
        // accepted.
        if(tlv.getValue().length > 40) {
            throw new IllegalArgumentException("The value must not be longer than 40 bytes.");
        }
        return new MaskedTrack2(tlv.getValue());
    }
}
