/*
 * Wraps a received battery-level TLV. fromTlv accepts it only when the tag matches and the value
 * is one byte, and getLevel returns that byte.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class BatteryLevel extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA20A);

    private BatteryLevel(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Level";
    }

    /**
     * The tag is checked before the length, so a TLV that is wrong in both ways reports the tag
     * error.
     */
    public static BatteryLevel fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        if(tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }
        return new BatteryLevel(tlv.getValue());
    }

    /**
     * This is a signed Java byte, so a raw value above 0x7F reads as negative. Mask it with 0xFF
     * to get 0 to 255.
     */
    public byte getLevel() {
        return value[0];
    }

}
