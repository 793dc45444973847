/*
 * Builds a binary TLV under tag 0xDFA204 that carries a one-byte on/off flag. Callers get an
 * instance only from enabled() or disabled(), each of which passes one of two shared value arrays
 * to the private constructor. AuthorizationCommand adds this item to its template in transaction
 * mode type two.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ApplicationSelectionTlv extends MappedBinaryTlv {
    
    //---------------------------------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------------------------------

    private static int tagNumber = 0xdfa204;
    /**
     * The int is turned into its tag bytes once, when the class loads, and every instance reuses
     * those bytes.
     */
    private static byte[] tag = ByteHelper.intToStrippedByteArray(tagNumber);
    /**
     * Each factory hands one of these shared arrays to the constructor rather than building a
     * fresh array per call.
     */
    private static byte[] disabledValue = { 0x00 };
    private static byte[] enabledValue = { 0x01 };

    //---------------------------------------------------------------------------------------------
    // Private Constructor
    //---------------------------------------------------------------------------------------------

    private ApplicationSelectionTlv(byte[] value) {
        super(tag, value);
    }
    
    //---------------------------------------------------------------------------------------------
    // Overriding Methods
    //---------------------------------------------------------------------------------------------
    
    @Override
    public final String getDescription() {
        return "MIURA Application Selection Request";
    }
    
    //---------------------------------------------------------------------------------------------
    // Static Methods
    //---------------------------------------------------------------------------------------------

    public static ApplicationSelectionTlv enabled() {
        return new ApplicationSelectionTlv(enabledValue);        
    }

    /**
     * Produces the value {0x00}, while enabled() produces {0x01}.
     */
    public static ApplicationSelectionTlv disabled() {
        return new ApplicationSelectionTlv(disabledValue);        
    }

}
