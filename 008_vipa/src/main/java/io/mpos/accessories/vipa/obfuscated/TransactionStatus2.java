/*
 * Turns a parsed primitive TLV into a binary transaction-status TLV after checking that it carries
 * this class's public tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TransactionStatus2 extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xC3);

    private TransactionStatus2(byte[] value) {
        super(TAG, value);
    }

    public static TransactionStatus2 fromTlv(PrimitiveTlv tlv) {
        // Other tags raise IllegalArgumentException with the expected tag in hex, so status bytes
        // are never wrapped under the wrong tag.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        return new TransactionStatus2(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Vipa Transaction Status";
    }
}
