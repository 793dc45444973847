/*
 * Turns a parsed primitive TLV into a masked track 3 value with alphanumeric-special data,
 * accepting only a TLV whose tag matches the public TAG.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack3 extends MappedAlphanumericSpecialTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfdb07);

    private MaskedTrack3(byte[] value) {
        super(TAG, value);
    }

    public static MaskedTrack3 fromTlv(PrimitiveTlv tlv) {
        // Rejects any other tag with IllegalArgumentException, naming the expected tag in hex so
        // the mismatch is visible to the caller.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        return new MaskedTrack3(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Vipa masked track 3";
    }
}
