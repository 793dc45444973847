/*
 * Declares a constructed TLV with tag 0xED, described as a key-value pair. It adds only a public
 * tag constant and getDescription to the mapped constructed base class, with no factory or checks
 * of its own.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyValuePairTlv extends AbstractMappedConstructedTlv {
    
    //------------------------------------------------------------------------------------------------------------------
    // Public class attributes
    //------------------------------------------------------------------------------------------------------------------

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xed);
    
    //------------------------------------------------------------------------------------------------------------------
    // Implemented/overriding methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final String getDescription() {
        return "Key-Value pair";
    }
}
