package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedCompressedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: MaskedPan
 */
public final class MaskedPan extends MappedCompressedNumericTlv {

    /**
     * Information value
     * Tag name: MaskedPan
     */
    private static int tagValue = 14659162;
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);

    private MaskedPan(final byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getDescription() {
        return "Masked PAN";
    }

    /**
     * Create an instance from a primitive tlv.
     *
     * @param tlv primitive tlv tagged with {@link #tagBytes}.
     * @return masked pan object.
     */
    public static MaskedPan fromPrimitive(final PrimitiveTlv tlv) {
        // Only the tag is checked; the value may have any length.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tagBytes));
        }

        // No length or digit check is made here, so any bytes with the right tag are accepted.
        return new MaskedPan(tlv.getValue());
    }
}
