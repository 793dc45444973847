/*
 * Wraps the compressed-numeric TLV under tag 0x9F6B taken from a reply. fromTlv rejects only a
 * mismatched tag, with IllegalArgumentException.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MagstripeTrack2 extends MappedCompressedNumericTlv {
    private static int tagNumber = 0x9F6B;
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagNumber);

    private MagstripeTrack2(byte[] value) {
        super(tag, value);
    }

    public static MagstripeTrack2 fromTlv(PrimitiveTlv tlv) {
        if (tlv.hasThisTag(tag)) {
            // The value bytes go to the compressed-numeric base class as read, with no length
            // check.
            return new MagstripeTrack2(tlv.getValue());
        } else {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
    }

    @Override
    public String getDescription() {
        return "VIPA Magstripe NFC Track 2";
    }
}
