/*
 * Wraps a received card-status TLV whose value must be exactly two bytes. fromTlv is the only way
 * to create one, and this class declares no accessor for the individual bytes.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class CardStatus extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x48);

    private CardStatus(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA Card Status";
    }

    public static CardStatus fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        // The value must be exactly two bytes; a value of one or three bytes throws
        // IllegalArgumentException.
        if(tlv.getValue().length != 2) {
            throw new IllegalArgumentException("The value must have a length of: 2");
        }
        return new CardStatus(tlv.getValue());
    }
}
