/*
 * Declares a constructed response template TLV under a fixed tag, giving only its description.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class ResponseTemplateE1Tlv extends AbstractMappedConstructedTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(225);

    @Override
    public String getDescription() {
        return "MIURA Response TLV Template E1";
    }
}
