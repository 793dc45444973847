/*
 * Builds a numeric TLV carrying a transaction currency code, encoded into a fixed value length of
 * CURRENCY_LENGTH under its own tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CurrencyCode extends MappedNumericTlv {

    private CurrencyCode(byte[] data) {
        super(TAG, data);
    }

    private static int tagNumber = 0xdfdf24;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);
    private static int CURRENCY_LENGTH = 2;

    @Override
    public String getDescription() {
        return "Indicates the currency code of the transaction according to ISO 4217";
    }

    public static CurrencyCode fromString(String currency) {
        // Unlike the amount, the string reaches the encoder unfiltered, because non-digit
        // characters are not stripped here.
        byte[] data = MappedNumericTlv.encodeValueFixedLength(currency, CURRENCY_LENGTH);
        return new CurrencyCode(data);
    }
}
