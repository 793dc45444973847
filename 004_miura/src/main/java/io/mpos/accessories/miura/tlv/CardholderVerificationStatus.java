/*
 * Wraps a one-byte binary TLV for the cardholder verification status. It is built only through
 * fromPrimitive, which checks the tag and then the value length before wrapping the value.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class CardholderVerificationStatus extends MappedBinaryTlv {

    /**
     * Information
     * Tag name: Cardholder Verification Status
     */
    private static int tagValue = 57128;
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);

    private CardholderVerificationStatus(final byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getDescription() {
        return "Cardholder Verification Status";
    }

    public static CardholderVerificationStatus fromPrimitive(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tagBytes));
        }

        byte[] value = tlv.getValue();

        int requiredLength = 1;
        // Any length other than exactly one byte, including an empty value, is rejected with
        // IllegalArgumentException, so every instance holds one byte.
        if (value.length != requiredLength) {
            throw new IllegalArgumentException("The value must have a length of: " + requiredLength);
        }
        return new CardholderVerificationStatus(value);
    }
}
