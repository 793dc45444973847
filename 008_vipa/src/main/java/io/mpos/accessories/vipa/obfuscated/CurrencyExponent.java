/*
 * Builds a numeric TLV for the currency exponent. It rejects any input longer than one character,
 * then encodes the rest into a single-length value.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CurrencyExponent extends MappedNumericTlv {

    private CurrencyExponent(byte[] data) {
        super(TAG, data);
    }

    private static int tagNumber = 0xdfdf1c;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);
    private static int EXPONENT_LENGTH = 1;
    private static int MAX_LENGTH = 1;

    @Override
    public String getDescription() {
        return "Indicates the implied position of the decimal point from the right of the transaction amount represented according to ISO 4217";
    }

    /**
     * Can be only one decimal
     */
    public static CurrencyExponent fromString(String exponent) {
        // Only the length is checked: "2" passes and "10" throws, while a null string fails here
        // with a NullPointerException.
        if (exponent.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("Only one digit allowed in currencyExponent");
        }

        // Because EXPONENT_LENGTH equals MAX_LENGTH, any string that passes the check fits the
        // fixed length requested.
        byte[] data = MappedNumericTlv.encodeValueFixedLength(exponent, EXPONENT_LENGTH);
        return new CurrencyExponent(data);
    }

}
