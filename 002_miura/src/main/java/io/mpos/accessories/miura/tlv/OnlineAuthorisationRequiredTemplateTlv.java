/*
 * Constructed TLV type for the E4 online-authorisation-required template. It declares only its tag
 * constant and a description on top of the mapped constructed base.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class OnlineAuthorisationRequiredTemplateTlv extends AbstractMappedConstructedTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xE4);

    @Override
    public String getDescription() {
        return "MIURA Online Authorisation Required Template";
    }

}
