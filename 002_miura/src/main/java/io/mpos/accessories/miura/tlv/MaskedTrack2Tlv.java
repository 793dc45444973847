/*
 * Typed TLV for tag DFAE22 that holds masked track 2 data as alphanumeric-special bytes. fromTlv
 * checks the tag and an upper bound of 40 bytes before copying the value. fromBytes wraps raw
 * bytes without either check.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * A masked track 2, at most 40 bytes long.
 *
 * <code>DFAE22</code>
 */
public class MaskedTrack2Tlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFAE22);

    private MaskedTrack2Tlv(byte[] value) {
        super(tag, value);
    }

    public static MaskedTrack2Tlv fromBytes(byte[] bytes) {
        return new MaskedTrack2Tlv(bytes);
    }

    public static MaskedTrack2Tlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        // The bound is inclusive: a 40-byte value passes and a 41-byte value raises
        // IllegalArgumentException.
        if (primitiveTlv.getValue().length > 40) {
            throw new IllegalArgumentException("The value must not be longer than 40 bytes.");
        }

        return new MaskedTrack2Tlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Masked Track 2";
    }

}
