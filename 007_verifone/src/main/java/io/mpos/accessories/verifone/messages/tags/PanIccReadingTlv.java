/*
 * Wraps a DF1A value as a compressed-numeric mapped TLV, built only through fromTlv after a tag
 * check.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class PanIccReadingTlv extends MappedCompressedNumericTlv {
    /**
     * Shares its bytes with PanCardRecognitionTlv.tag, so either fromTlv accepts the same TLV; the
     * class used decides whether the value maps as compressed numeric or as alphanumeric-special.
     */
    public static byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x1A};

    private PanIccReadingTlv(final byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "PAN tag in the card reading phase (ICC flavour)";
    }

    public static PanIccReadingTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return new PanIccReadingTlv(tlv.getValue());
    }
}
