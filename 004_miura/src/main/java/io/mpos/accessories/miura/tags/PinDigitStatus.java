/*
 * Wraps a received PIN digit status TLV. fromTlv accepts it only with the matching tag and a
 * one-byte value. No accessor for that byte is declared in this class.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This defines the PinDigitStatus tag <b>DF A1 01</b>
 *
 * @see io.mpos.specs.bertlv.mapped.MappedNumericTlv
 */

public class PinDigitStatus extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA101);

    private PinDigitStatus(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA PIN Digit Status";
    }

    /**
     * The tag is checked first, so a TLV that has both a wrong tag and a wrong length reports the
     * tag error. An empty value throws the length error.
     */
    public static PinDigitStatus fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        if(tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }
        return new PinDigitStatus(tlv.getValue());
    }

}
