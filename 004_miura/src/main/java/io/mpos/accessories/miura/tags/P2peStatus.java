/*
 * Wraps a received P2PE status TLV. fromTlv demands the matching tag and a one-byte value, and
 * getStatusCode returns that byte.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class P2peStatus extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE01);

    private P2peStatus(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA P2PE Status";
    }

    public static P2peStatus fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        // An empty or two-byte value is rejected before construction, which is what lets
        // getStatusCode read index 0.
        if(tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }
        return new P2peStatus(tlv.getValue());
    }

    /**
     * This is a signed byte, so raw codes of 0x80 and above come back negative.
     */
    public byte getStatusCode() {
        return value[0];
    }

}
