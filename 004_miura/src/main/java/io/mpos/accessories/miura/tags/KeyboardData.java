package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This defines the KeyboardData tag <b>DF A2 05</b>
 *
 * @see io.mpos.specs.bertlv.mapped.MappedNumericTlv
 */

public class KeyboardData extends MappedNumericTlv {

    /**
     * The type of this tag is byte, so the only available byte count for the field is one.
     */
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA205);

    private KeyboardData(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA Keyboard Data";
    }

    /**
     * Rejects any tag other than DF A2 05 and any value that is not exactly one byte, matching the
     * single-byte field noted on the tag.
     */
    public static KeyboardData fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        if(tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }
        return new KeyboardData(tlv.getValue());
    }

}
