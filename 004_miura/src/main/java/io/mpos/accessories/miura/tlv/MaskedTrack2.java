package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Two factories with different rules: fromPrimitive limits the value to 40 bytes, fromBytes
 * accepts any array.
 */
public final class MaskedTrack2 extends MappedAlphanumericSpecialTlv {

    /**
     * TLV information
     * Tag Name: Masked Track2
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(14659106);


    private MaskedTrack2(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from bytes.
     *
     * @param value value bytes
     * @return masked track2 object
     */
    public static MaskedTrack2 fromBytes(final byte[] value) {
        // No tag or length check here; the caller decides the value's size.
        return new MaskedTrack2(value);
    }

    /**
     * Create an instance from a primitive.
     *
     * @param tlv primitive tlv with tag {@link #tagBytes}
     * @return masked track2 object
     */
    public static MaskedTrack2 fromPrimitive(final PrimitiveTlv tlv) {

        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }
        // Up to 40 bytes passes, including an empty value; 41 or more throws.
        if (tlv.getValue().length > 40) {
            throw new IllegalArgumentException("The value must not be longer than 40 bytes.");
        }
        return new MaskedTrack2(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Masked Track 2";
    }
}
