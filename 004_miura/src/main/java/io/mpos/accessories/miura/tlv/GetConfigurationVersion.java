package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Get Configuration Version
 */
public final class GetConfigurationVersion extends MappedAlphanumericSpecialTlv {

    /**
     * TLV information
     * Tag name: Get Configuration Version
     */
    private static int tagValue = 57215;
    /**
     * Same tag number, 57215, as KeyValueValueItem, so the tag alone does not tell the two apart.
     */
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);

    private GetConfigurationVersion(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive tlv.
     *
     * @param tlv primitive tlv tagged with {@link #tagBytes}.
     * @return configuration version object.
     */
    public static GetConfigurationVersion fromPrimitive(final PrimitiveTlv tlv) {
        // Only the tag is checked; the value may have any length, including zero.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }

        return new GetConfigurationVersion(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Version (for GetConfiguration)";
    }
}
