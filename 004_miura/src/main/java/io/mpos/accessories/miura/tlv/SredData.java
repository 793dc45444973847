package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: SRED Data
 */
public final class SredData extends MappedBinaryTlv {

    /**
     * TLV information
     * Tag Name: SRED Data
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(14659074);

    private SredData(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive.
     *
     * @param tlv primitive tlv with tag {@link #tagBytes}
     * @return SRED data object
     */
    public static SredData fromPrimitive(final PrimitiveTlv tlv) {

        // Only the tag is checked; the value may be any length, empty included.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException(
                    "The tag must have the tag of" + "=" + ByteHelper.toHexString(tagBytes));
        }
        // Unlike SredKeySerialNumber, no fixed length applies to this data.
        return new SredData(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA SRED Data";
    }
}
