/*
 * Wraps a TLV with tag 0xDF7F whose value must be exactly 16 bytes. fromTlv checks both rules
 * before building it, and the constructor is private.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KernelHashVersionTlv extends MappedBinaryTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Public class attributes
    //------------------------------------------------------------------------------------------------------------------
    
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xdf7f);
    
    //------------------------------------------------------------------------------------------------------------------
    // Private constructor for static factory method
    //------------------------------------------------------------------------------------------------------------------
    
    private KernelHashVersionTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public final String getDescription() {
        return "MIURA Version (for GetContactlessKernelHash)";
    }

    public static KernelHashVersionTlv fromTlv(PrimitiveTlv tlv) {
        // KeyValueValueTlv uses the same tag, 0xDF7F, but accepts any length, so only this class
        // enforces the 16-byte rule.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        // 0x10 is 16 bytes; a value of 15 or 17 bytes throws an IllegalArgumentException.
        byte length = 0x10;
        if (tlv.getValue().length != length) {
            throw new IllegalArgumentException("The value must have a length of: " + length);
        }
        // Only a TLV that passes both checks reaches the constructor.
        return new KernelHashVersionTlv(tlv.getValue());
    }
}
