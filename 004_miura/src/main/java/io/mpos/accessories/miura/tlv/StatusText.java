package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Status Text
 */
public final class StatusText extends MappedAlphanumericSpecialTlv {

    /**
     * TLV information
     * Tag Name: Status Text
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(196);

    private StatusText(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive.
     *
     * @param tlv primitive tlv with tag {@link #tagBytes}
     * @return status text object
     */
    public static StatusText fromPrimitive(final PrimitiveTlv tlv) {

        // Only the tag is checked; text of any length, including empty, is accepted.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException(
                    "The tag must have the tag of" + "=" + ByteHelper.toHexString(tagBytes));
        }

        return new StatusText(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Status Text";
    }
}
