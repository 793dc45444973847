/*
 * Wraps a received PIN entry status TLV. fromTlv accepts it only with the matching tag and exactly
 * one value byte. No accessor for that byte is declared in this class.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This defines the PinEntryStatus tag <b>DF A1 02</b>
 *
 * @see io.mpos.specs.bertlv.mapped.MappedNumericTlv
 */

public class PinEntryStatus extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA102);

    private PinEntryStatus(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA PIN Entry Status";
    }

    /**
     * The tag is checked before the length. A value of zero bytes or of two or more bytes throws
     * IllegalArgumentException, and no instance is created.
     */
    public static PinEntryStatus fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        if(tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }
        return new PinEntryStatus(tlv.getValue());
    }

}
