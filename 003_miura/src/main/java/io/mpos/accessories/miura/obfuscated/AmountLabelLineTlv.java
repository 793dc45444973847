/*
 * Wraps one byte as a numeric TLV under tag 0xDFA20E. Instances come only from the static factory,
 * so every instance carries exactly one value byte.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class AmountLabelLineTlv extends MappedNumericTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Private attributes
    //------------------------------------------------------------------------------------------------------------------
    
    private static byte[] tag = ByteHelper.intToStrippedByteArray(0xdfa20e);
    
    private AmountLabelLineTlv(byte[] value) {
        super(tag, value);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------------------------------------------------

    public static AmountLabelLineTlv of(byte value) {
        // The byte is placed in a new one-element array, so the value length is always one; for
        // example of((byte) 2) yields the value {0x02}.
        return new AmountLabelLineTlv(new byte[]{value});
    }

    @Override
    public final String getDescription() {
        return "Line number where the amount as label should be displayed"; 
    }
}
