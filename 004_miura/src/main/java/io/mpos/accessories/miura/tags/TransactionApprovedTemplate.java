/*
 * A typed constructed TLV for the transaction-approved template, tag 0xE3. It declares only the
 * tag constant and its description, and child handling comes from AbstractMappedConstructedTlv.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.mapped.AbstractMappedConstructedTlv;
import io.mpos.specs.helper.ByteHelper;

public class TransactionApprovedTemplate extends AbstractMappedConstructedTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xE3);

    @java.lang.Override
    public String getDescription() {
        return "MIURA Transaction Approved Template";
    }
}
