/*
 * Wraps masked track 2 data read in NFC magstripe mode under tag 0xDFAE6B as a compressed-numeric
 * TLV; fromTlv checks only the tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Will Wrap a single TLS {@link #TAG_VALUE}.
 */
public class MaskedTrack2MagstripeTlv extends MappedCompressedNumericTlv {
    public static int TAG_VALUE = 0xDFAE6B;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    /**
     * Protected, so a subclass can build one without the tag check.
     */
    protected MaskedTrack2MagstripeTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Masked track 2 data using NFC magstripe mode";
    }

    /**
     * The value is accepted at any length, since only the tag is verified.
     */
    public static MaskedTrack2MagstripeTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        return new MaskedTrack2MagstripeTlv(primitiveTlv.getValue());
    }
}
