package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Battery Level
 */
public final class BatteryLevel extends MappedNumericTlv {

    /**
     * TLV information
     * Tag name: Battery Level
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656010);

    private BatteryLevel(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive tlv.
     *
     * @param tlv primitive tlv tagged with {@link #tagBytes}.
     * @return battery level object.
     */
    public static BatteryLevel fromPrimitive(final PrimitiveTlv tlv) {
        // The tag is checked first; a tlv with the right tag but not exactly one value byte is
        // then rejected, so getLevel can always read index 0.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tagBytes));
        }

        int requiredValueLength = 1;
        if (tlv.getValue().length != requiredValueLength) {
            throw new IllegalArgumentException("The value must have a length of: " + requiredValueLength);
        }
        return new BatteryLevel(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Battery Level";
    }

    /**
     * Get the level of the battery
     *
     * @return the level byte of the battery
     */
    public byte getLevel() {
        // Java bytes are signed: a raw level of 0xC8 comes back as -56; mask with 0xFF to get 200.
        return this.value[0];
    }
}
