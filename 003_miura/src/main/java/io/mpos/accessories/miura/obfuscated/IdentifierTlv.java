/*
 * Wraps a TLV with tag 0xDF0D as an alphanumeric-special item. fromTlv checks only the tag and
 * passes the value through, and the private constructor makes it the only way to build one.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class IdentifierTlv extends MappedAlphanumericSpecialTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Attributes
    //------------------------------------------------------------------------------------------------------------------

    private static int tagNumber = 0xdf0d;
    /**
     * KeyValueKeyTlv derives its tag from the same number, 0xDF0D, so a TLV accepted here is also
     * accepted by that class's fromTlv.
     */
    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagNumber);

    //------------------------------------------------------------------------------------------------------------------
    // Private constuctor for static helper method
    //------------------------------------------------------------------------------------------------------------------
    
    private IdentifierTlv(byte[] value) {
        super(tag, value);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final String getDescription() {
        return "MIURA Identifier (for GetConfiguration)";
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public Static Factory Methods
    //------------------------------------------------------------------------------------------------------------------
    
    public static IdentifierTlv fromTlv(PrimitiveTlv tlv) {
        // Any other tag throws an IllegalArgumentException naming the expected tag in hex; the
        // value's length and content are not checked.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }
        // The value array read from the given TLV becomes this item's value.
        return new IdentifierTlv(tlv.getValue());
    }
}
