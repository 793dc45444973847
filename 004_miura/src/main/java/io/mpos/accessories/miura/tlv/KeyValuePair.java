/*
 * Constructed TLV for a key-value pair, tagged like ConfigurationInformation. Its protected
 * constructor on a final class lets only this package create one.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Key-Value pair
 */
public final class KeyValuePair extends AbstractMappedConstructedTlv {
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(237);

    protected KeyValuePair() {
        super(tagBytes);
    }

    @Override
    public String getDescription() {
        return "Key-Value pair";
    }
}
