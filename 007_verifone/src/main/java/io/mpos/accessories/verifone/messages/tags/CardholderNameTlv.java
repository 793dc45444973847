/*
 * Wraps a 5F20 value as an alphanumeric-special mapped TLV, built only through fromTlv, which
 * checks the tag first and then the value length.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class CardholderNameTlv extends MappedAlphanumericSpecialTlv {
    public static byte[] tag = new byte[]{(byte) 0x5F, 0x20};

    /**
     * Compared with the raw byte count of the value: 26 bytes pass and 27 throw.
     */
    public static int maxLength = 26;

    private CardholderNameTlv(final byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "Indicates cardholder name";
    }

    public static CardholderNameTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        // Runs after the tag check, so a TLV with both a wrong tag and an oversized value fails on
        // the tag.
        if (tlv.getValue().length > maxLength) {
            throw new IllegalArgumentException("The value length must not be more than " + maxLength);
        }
        return new CardholderNameTlv(tlv.getValue());
    }
}
