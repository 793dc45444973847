/*
 * Declares the tag and description of a constructed TLV template for NFC magstripe transaction
 * data. It has no constructor or factory of its own.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MagstripeTransactionTemplate extends AbstractMappedConstructedTlv {

    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xE7);

    @Override
    public String getDescription() {
        return "VIPA NFC Magstripe Transaction Template";
    }


}
