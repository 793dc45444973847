/*
 * Builds tag 9C, the Transaction Type, as a one-byte numeric TLV from two digits.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagTransactionType extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9C);

    private TagTransactionType(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @param type the two digits, e.g. "00" goods and services, "20" refund
     */
    public static TagTransactionType create(String type) {
        // bcd gets one byte, which holds the two digits, so "20" becomes the value 20.
        return new TagTransactionType(bcd(type, 1));
    }

    @Override
    public String getDescription() {
        return "Transaction Type";
    }
}
