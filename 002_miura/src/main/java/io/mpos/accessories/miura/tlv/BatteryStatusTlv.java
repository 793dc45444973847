/*
 * Wraps the reader's one-byte battery status as a numeric TLV under a fixed tag; fromTlv checks
 * the tag, then the length, and is the only way to build one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The value is always a single byte holding the battery status.
 */
public class BatteryStatusTlv extends MappedNumericTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14656009);

    private BatteryStatusTlv(byte[] value) {
        super(TAG, value);
    }

    /**
     * Rejects a foreign tag first, then any value that is not exactly one byte, so getStatus can
     * read index 0 without a bounds check.
     */
    public static BatteryStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }

        return new BatteryStatusTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Data (Status)";
    }

    /**
     * Returns the signed raw byte, so a status of 0x80 reads as -128.
     */
    public byte getStatus() {
        return value[0];
    }
}
