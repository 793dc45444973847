package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Battery Status
 */
public final class BatteryStatus extends MappedNumericTlv {

    /**
     * TLV information
     * Tag name: Battery Status
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656009);

    private BatteryStatus(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive tlv.
     *
     * @param tlv primitive tlv tagged with {@link #tagBytes}.
     * @return battery status object.
     */
    public static BatteryStatus fromPrimitive(final PrimitiveTlv tlv) {
        // A tlv with another tag throws before its value is examined.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tagBytes));
        }

        // Exactly one value byte is accepted; empty or longer values throw, so getStatus can
        // always read index 0.
        int requiredValueLength = 1;
        if (tlv.getValue().length != requiredValueLength) {
            throw new IllegalArgumentException("The value must have a length of: " + requiredValueLength);
        }
        return new BatteryStatus(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Data (Status)";
    }

    /**
     * Get the status of the battery
     *
     * @return the status byte of the battery
     */
    public byte getStatus() {
        // The byte is signed, so a status of 0x80 reads as -128 unless masked with 0xFF.
        return this.value[0];
    }
}
