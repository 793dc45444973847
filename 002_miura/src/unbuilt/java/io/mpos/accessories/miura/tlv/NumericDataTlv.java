/*
 * Carries a number as ASCII digits in an alphanumeric TLV. fromInt encodes an int as text, and
 * fromTlv wraps received bytes after checking the tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

/**
 * Numeric data, encoded as an alphanumeric (ASCII) string.
 */
public class NumericDataTlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14656008);
    /**
     * Integer.toString yields at most 11 characters, as in -2147483648, which stays within this
     * value.
     */
    public static int MAX_LENGTH = 16;

    private NumericDataTlv(final byte[] tag) {
        super(TAG, tag);
    }

    /**
     * For example, 1234 becomes the text "1234" and then four ASCII bytes, and -7 keeps its minus
     * sign as a leading byte.
     */
    public static NumericDataTlv fromInt(int value) {
        String valueAsString = Integer.toString(value);
        return new NumericDataTlv(EnDecodeHelper.toAscii(valueAsString));
    }

    public static NumericDataTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        // Only the tag is checked, so the received bytes are not checked to be digits.
        return new NumericDataTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Numeric Data";
    }
}
