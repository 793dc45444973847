/*
 * Wraps a primitive TLV with tag 0xdfae6b as a compressed-numeric value. fromTlv is the only way
 * to build one. It throws IllegalArgumentException, naming the expected tag in hex, when the tag
 * differs. TAG is derived from tagValue once, when the class loads.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MaskedTrack2NfcTlv extends MappedCompressedNumericTlv {
    private static int tagValue = 0xdfae6b;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(tagValue);

    private MaskedTrack2NfcTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Masked track 2 data using NFC magstripe mode";
    }

    public static MaskedTrack2NfcTlv fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }
        return new MaskedTrack2NfcTlv(tlv.getValue());
    }
}
