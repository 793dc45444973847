/*
 * Wraps a one-byte binary value under tag 0xDFA20D. fromBytes enforces the one-byte length and is
 * the only way to build an instance. AuthorizationCommand builds this item from the public value
 * constant {0x01}.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CommonDebitModeTlv extends MappedBinaryTlv {

    //------------------------------------------------------------------------------------------------------------------
    // Public constants
    //------------------------------------------------------------------------------------------------------------------
    
    public static final byte[] value = { 0x01 };
    
    //------------------------------------------------------------------------------------------------------------------
    // Private attributes
    //------------------------------------------------------------------------------------------------------------------
    
    private static byte[] tag = ByteHelper.intToStrippedByteArray(0xdfa20d);
    
    //Prevent instantiation here
    private CommonDebitModeTlv(byte[] value) {
        super(tag, value);
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------------------------------------------------

    /**
     * 
     * @param value needs to be of length 1.
     */
    public static CommonDebitModeTlv fromBytes(byte[] value) {
        byte length = 0x01;

        // Any array whose length is not one is rejected with an IllegalArgumentException; an empty
        // array fails here, while a null array throws a NullPointerException when its length is
        // read.
        if (value.length != length) {
            throw new IllegalArgumentException("The value must have a length of: " + length);
        }
        // The array that passed the check is handed to the private constructor as it is.
        return new CommonDebitModeTlv(value);
    }

    @Override
    public final String getDescription() {
        return "Common Debit Mode";
    }

    
}
