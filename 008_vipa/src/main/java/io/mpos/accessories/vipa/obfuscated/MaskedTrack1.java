/*
 * Turns a parsed primitive TLV into a masked track 1 value with alphanumeric-special data. It
 * accepts only a TLV carrying this class's public tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack1 extends MappedAlphanumericSpecialTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfdb05);

    private MaskedTrack1(byte[] value) {
        super(TAG, value);
    }

    public static MaskedTrack1 fromTlv(PrimitiveTlv tlv) {
        // Any other tag throws IllegalArgumentException naming the expected tag in hex; callers
        // can compare against TAG first to avoid it.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        return new MaskedTrack1(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Vipa masked track 1";
    }
}
