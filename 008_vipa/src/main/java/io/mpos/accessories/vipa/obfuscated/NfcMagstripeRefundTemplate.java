/*
 * Mapped constructed TLV for tag 0xE9; FileTemplateExtractor uses its tag bytes to find this
 * template in a response.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public final class NfcMagstripeRefundTemplate extends AbstractMappedConstructedTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xE9);

    @Override
    public String getDescription() {
        return "VIPA NFC Magstripe Refund Transaction Template";
    }

}
