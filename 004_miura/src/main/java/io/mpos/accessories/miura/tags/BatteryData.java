/*
 * Wraps a received battery-status TLV. fromTlv checks the tag and requires a value of exactly one
 * byte, and getStatus hands that byte back.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This defines the BatteryData tag <b>DF A2 09</b>
 *
 * @see io.mpos.specs.bertlv.mapped.MappedNumericTlv
 */

public class BatteryData extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA209);

    private BatteryData(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Data (Status)";
    }

    /**
     * Throws IllegalArgumentException instead of returning null. A wrong tag or a value of any
     * length other than one, such as two bytes, is rejected.
     */
    public static BatteryData fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        if(tlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }
        return new BatteryData(tlv.getValue());
    }

    /**
     * Index 0 always exists here, because the private constructor is reached only through fromTlv,
     * which demands a one-byte value.
     */
    public byte getStatus() {
        return value[0];
    }

}
