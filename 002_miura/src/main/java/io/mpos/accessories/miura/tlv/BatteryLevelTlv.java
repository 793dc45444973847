/*
 * Wraps the reader's one-byte battery level as a numeric TLV under a fixed tag, built only through
 * fromTlv, which checks tag and length before the private constructor runs.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The value is always a single byte, representing the battery level.
 */
public class BatteryLevelTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14656010);


    private BatteryLevelTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * The tag check runs before the length check, so a value under the wrong tag fails on the tag
     * even if its length is also wrong; a value of zero or two bytes is rejected.
     */
    public static BatteryLevelTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }

        return new BatteryLevelTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Level";
    }

    /**
     * Java bytes are signed, so a raw 0xC8 comes back as -56; mask with 0xFF to read 0 to 255.
     */
    public byte getLevel() {
        return value[0];
    }
}
