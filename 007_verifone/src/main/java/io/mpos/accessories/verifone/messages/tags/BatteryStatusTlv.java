/*
 * Wraps the value of the one-byte D4 tag as a binary mapped TLV; fromTlv is the only way to build
 * one, and it rejects any TLV whose tag differs.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class BatteryStatusTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xD4};

    private BatteryStatusTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Battery Status system tag";
    }

    public static BatteryStatusTlv fromTlv(final PrimitiveTlv tlv) {
        // A mismatch throws IllegalArgumentException naming the expected tag in hex.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Tag must have the tag of " + ByteHelper.toHexString(tag));
        }
        return new BatteryStatusTlv(tlv.getValue());
    }

}
