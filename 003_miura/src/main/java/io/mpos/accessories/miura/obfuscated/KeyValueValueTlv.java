/*
 * Wraps the value item of a key-value pair, tag 0xDF7F, as an alphanumeric-special TLV. fromTlv
 * checks the tag and passes the value through unchanged, and the private constructor leaves it as
 * the only entry point.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyValueValueTlv  extends MappedAlphanumericSpecialTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Public class attributes
    //------------------------------------------------------------------------------------------------------------------
    
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdf7f);
    
    //------------------------------------------------------------------------------------------------------------------
    // Private constuctor for static helper method
    //------------------------------------------------------------------------------------------------------------------
    
    private KeyValueValueTlv(byte[] value) {
        super(tag, value);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final String getDescription() {
        return "Key-Value value item";
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public Static Factory Methods
    //------------------------------------------------------------------------------------------------------------------
    
    public static KeyValueValueTlv fromTlv(PrimitiveTlv tlv) {
        // KernelHashVersionTlv checks the same tag, 0xDF7F, but also requires 16 bytes; here any
        // length passes, so a 16-byte value fits both classes.
        if (!tlv.hasThisTag(tag)) {
            // A wrong tag throws an IllegalArgumentException, with the expected tag formatted by
            // toHexShortString.
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(tag));
        }
        // The value read from the given TLV is taken over with no check on its content.
        return new KeyValueValueTlv(tlv.getValue());
    }

}
