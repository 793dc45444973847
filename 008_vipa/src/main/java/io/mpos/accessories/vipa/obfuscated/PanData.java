/*
 * Turns a parsed primitive TLV into PAN data held as compressed numeric, accepting only a TLV that
 * carries this class's public tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class PanData extends MappedCompressedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xDFDB01);

    private PanData(byte[] value) {
        super(TAG, value);
    }

    public static PanData fromTlv(PrimitiveTlv tlv) {
        // A TLV with another tag is rejected with an IllegalArgumentException naming the expected
        // tag in hex.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" +  ByteHelper.toHexString(TAG));
        }

        return new PanData(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Vipa PAN Data";
    }
}
