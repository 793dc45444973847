/*
 * Constructed TLV type for the E3 transaction-approved template. It declares only its tag constant
 * and a description on top of the mapped constructed base.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class TransactionApprovedTemplateTlv extends AbstractMappedConstructedTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xE3);

    @Override
    public String getDescription() {
        return "MIURA Transaction Approved Template";
    }

}
