/*
 * Wraps a received masked PAN TLV, stored as compressed numeric data. fromTlv checks only the tag,
 * so the value keeps whatever length the sender supplied.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This defines the MaskedPan tag value <b>DF AE 5A</b>
 *
 * @see io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv
 */

public class MaskedPan extends MappedCompressedNumericTlv {

    /**
     * tag is computed from this once, at class load. Reassigning tagValue later leaves tag, and
     * the check in fromTlv, on the old value.
     */
    public static int tagValue = 0x00DFAE5A;

    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private MaskedPan(byte[] value) {
        super(tag, value);
    }

    /**
     * Any value length is accepted, including an empty one. A TLV under a different tag throws
     * IllegalArgumentException naming the expected tag in hex.
     */
    public static MaskedPan fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        return new MaskedPan(tlv.getValue());
    }

    @java.lang.Override
    public String getDescription() {
        return "Masked PAN";
    }

}
