/*
 * Builds tag 5F36, the Transaction Currency Exponent, as a one-byte numeric TLV.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagTransactionCurrencyExponent extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F36);

    private TagTransactionCurrencyExponent(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTransactionCurrencyExponent create(String exponent) {
        // One byte gives two digit places, so the exponent string can be one or two digits, e.g.
        // "2".
        return new TagTransactionCurrencyExponent(bcd(exponent, 1));
    }

    @Override
    public String getDescription() {
        return "Transaction Currency Exponent";
    }
}
