/*
 * Turns a parsed TLV from the reader into a typed battery-level item. fromTlv checks that the tag
 * is 0xDFA20A and that the value is exactly one byte before wrapping it, and getLevel reads that
 * byte back. The constructor is private, so every instance passes through these checks.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * @see #fromTlv(PrimitiveTlv)
 * 
 */
public final class BatteryLevelTlv extends MappedNumericTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Public class attributes
    //------------------------------------------------------------------------------------------------------------------
    
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdfa20a);
    
    //------------------------------------------------------------------------------------------------------------------
    // Private constructor for static factory method
    //------------------------------------------------------------------------------------------------------------------
    
    private BatteryLevelTlv(byte[] value) {
        super(tag, value);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public static factory method
    //------------------------------------------------------------------------------------------------------------------

    /**
     * @param tlv The tlv must have the tag 0xDFA20A and a value of length 1. It then holds the battery level
     * in its value byte array.
     */
    public static BatteryLevelTlv fromTlv(PrimitiveTlv tlv) {
        // A TLV with any other tag is rejected with an IllegalArgumentException whose message
        // names the expected tag in hex.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        byte length = 0x01;

        // A value of zero or two bytes is rejected, so getLevel always has a byte at index 0 to
        // read.
        if (tlv.getValue().length != length) {
            throw new IllegalArgumentException("The value must have a length of: " + length);
        }
        return new BatteryLevelTlv(tlv.getValue());
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------------------------------------------------
    
    @Override
    public final String getDescription() {
        return "MIURA Battery Level";
    }
    
    /**
     * Returns the raw signed byte, so a value above 0x7F such as 0xC8 comes back as -56; callers
     * who want 0 to 255 must mask it with 0xFF.
     */
    public final byte getLevel() {
        return this.value[0x00];
    }
}
