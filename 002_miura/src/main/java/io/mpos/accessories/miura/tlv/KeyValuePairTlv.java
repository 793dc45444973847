package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This tag represents the general "KEY-VALUE pair".
 *
 * @see KeyValueKeyTlv
 * @see KeyValueValueTlv
 */
public class KeyValuePairTlv extends AbstractMappedConstructedTlv {
    /**
     * Constructed tag. The key and value items are nested inside it as children rather than stored
     * as a single value.
     */
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(237);

    @Override
    public String getDescription() {
        return "Key-Value pair";
    }
}
