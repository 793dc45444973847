/*
 * Builds tag 5F2A, the Transaction Currency Code, as a numeric TLV from a digit string.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagTransactionCurrencyCode extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F2A);

    private TagTransactionCurrencyCode(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * @param currencyCode the ISO 4217 number, e.g. "978"
     */
    public static TagTransactionCurrencyCode create(String currencyCode) {
        // bcd gets 2 bytes, which is four digit places, so a three-digit code such as "978" leaves
        // one place to fill.
        return new TagTransactionCurrencyCode(bcd(currencyCode, 2));
    }

    @Override
    public String getDescription() {
        return "Transaction Currency Code";
    }
}
