/*
 * Turns a parsed TLV from the reader into a typed battery-status item. fromTlv requires tag
 * 0xDFA209 and a value of exactly one byte before wrapping it, and getStatus returns that byte.
 * With the constructor private, no instance can skip these checks.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * @see #fromTlv(PrimitiveTlv)
 * 
 */
public final class BatteryStatusTlv extends MappedNumericTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Public class attributes
    //------------------------------------------------------------------------------------------------------------------
    
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdfa209);
    
    //------------------------------------------------------------------------------------------------------------------
    // Private constructor for static factory method
    //------------------------------------------------------------------------------------------------------------------
    
    private BatteryStatusTlv(byte[] value) {
        super(tag, value);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public static factory method
    //------------------------------------------------------------------------------------------------------------------

    /**
     * @param tlv The tlv must have the tag 0xDFA209 and a value of length 1. It then holds the battery status
     * in its value byte array.
     */
    public static BatteryStatusTlv fromTlv(PrimitiveTlv tlv) {
        // Any other tag throws an IllegalArgumentException; the message shows the expected tag in
        // hex so a mismatch can be traced.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        byte length = 0x01;

        // An empty or longer value throws, which guarantees that getStatus has index 0 available.
        if (tlv.getValue().length != length) {
            throw new IllegalArgumentException("The value must have a length of: " + length);
        }
        return new BatteryStatusTlv(tlv.getValue());
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------------------------------------------------
    
    @Override
    public final String getDescription() {
        return "MIURA Battery Data (Status)";
    }
    
    /**
     * The byte is returned as Java's signed type, so 0xFF arrives as -1; mask with 0xFF to get the
     * unsigned status value.
     */
    public final byte getStatus() {
        return this.value[0x00];
    }
}
