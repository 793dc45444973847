/*
 * Wraps a transaction amount as a numeric TLV under its own tag. Non-digit characters are stripped
 * from the input, and the digits are encoded into a value of fixed length AMOUNT_LENGTH.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class AuthorisedAmount extends MappedNumericTlv {

    private AuthorisedAmount(byte[] data) {
        super(TAG, data);
    }

    private static int tagNumber = 0xdfdf17;
    /**
     * Computed from tagNumber during static initialisation, so tagNumber must stay declared above
     * this line or TAG would be built from zero.
     */
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);
    private static int AMOUNT_LENGTH = 6;

    @Override
    public String getDescription() {
        return "Authorised amount of the transaction (excluding adjustments)";
    }

    /**
     * Amount, any character that is not numeric will be removed
     */
    public static AuthorisedAmount fromString(String amount) {
        String rawAmount = EnDecodeHelper.removeAllExceptNumeric(amount);
        // Separators are already gone at this point, so "12.50" and "1250" produce the same
        // encoded value.
        byte[] data = MappedNumericTlv.encodeValueFixedLength(rawAmount, AMOUNT_LENGTH);
        return new AuthorisedAmount(data);
    }
}
