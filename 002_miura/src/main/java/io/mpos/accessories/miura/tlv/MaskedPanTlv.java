/*
 * Wraps a masked PAN under tag 0xDFAE5A as a compressed-numeric TLV; fromTlv checks only the tag
 * and passes the bytes through unchanged.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Will Wrap a single TLS PAN.
 */
public class MaskedPanTlv extends MappedCompressedNumericTlv {
    /**
     * TAG is derived from this value once, at class initialization.
     */
    public static int TAG_VALUE = 0xDFAE5A;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    private MaskedPanTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Masked PAN";
    }

    /**
     * No length rule is applied, so a masked PAN of any length is accepted.
     */
    public static MaskedPanTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        return new MaskedPanTlv(primitiveTlv.getValue());
    }
}
