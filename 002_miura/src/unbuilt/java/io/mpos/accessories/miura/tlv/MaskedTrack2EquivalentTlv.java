/*
 * Wraps masked track 2 equivalent data as a binary TLV; fromTlv checks the tag and accepts a value
 * of any length.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Instances come only from fromTlv, because the constructor is private.
 */
public class MaskedTrack2EquivalentTlv extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14659159);

    private MaskedTrack2EquivalentTlv(byte[] value) {
        super(TAG, value);
    }

    public static MaskedTrack2EquivalentTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        return new MaskedTrack2EquivalentTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Masked Track2 Equivalent";
    }
}
