/*
 * Wraps a DF1A value as an alphanumeric-special mapped TLV, built only through fromTlv after a tag
 * check.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class PanCardRecognitionTlv extends MappedAlphanumericSpecialTlv {
    /**
     * Same bytes as PanIccReadingTlv.tag, so the tag alone cannot tell the two apart; the caller
     * chooses this class, which maps the value as alphanumeric-special.
     */
    public static byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x1A};

    private PanCardRecognitionTlv(final byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "PAN tag in the card recognition phase";
    }

    public static PanCardRecognitionTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return new PanCardRecognitionTlv(tlv.getValue());
    }
}
