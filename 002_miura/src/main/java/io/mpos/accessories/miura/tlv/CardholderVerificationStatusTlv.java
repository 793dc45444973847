/*
 * Maps a one-byte cardholder verification code under tag 0xDF28 to a CardholderVerificationMethod.
 * Both fromTlv and fromBytes end in the same length check, and getMethod turns the stored byte
 * into an enum constant.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Contains an integer of size 1, representing the used {@link CardholderVerificationMethod}.
 */
public class CardholderVerificationStatusTlv extends MappedBinaryTlv {
    /**
     * TAG is computed from TAG_VALUE once, when the class initializes; assigning TAG_VALUE later
     * does not change TAG.
     */
    public static int TAG_VALUE = 0xDF28;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(TAG_VALUE);

    private CardholderVerificationStatusTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Cardholder Verification Status";
    }

    public static CardholderVerificationStatusTlv fromBytes(byte[] value) {
        if (value.length != 1) {
            throw new IllegalArgumentException("The value must have a length of: 1");
        }

        return new CardholderVerificationStatusTlv(value);
    }

    /**
     * Checks only the tag, then delegates to fromBytes, which enforces the one-byte length.
     */
    public static CardholderVerificationStatusTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(TAG));
        }

        return fromBytes(primitiveTlv.getValue());
    }

    /**
     * Looks the byte up through fromCode: 0x1F gives NO_CVM, 0x00 gives NO_CVM_2, and an unlisted
     * code such as 0x05 gives UNKNOWN. A missing value or one of the wrong length also gives
     * UNKNOWN.
     */
    public CardholderVerificationMethod getMethod() {
        byte[] value = getValue();
        if (value != null && value.length == 1) {
            return CardholderVerificationMethod.fromCode(value[0]);
        } else {
            return CardholderVerificationMethod.UNKNOWN;
        }
    }
}
