package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Configuration Identifier
 */
public final class ConfigurationIdentifier extends MappedAlphanumericSpecialTlv {

    /**
     * TLV information
     * Tag name: Configuration Identifier
     */
    private static int tagValue = 57101;
    /**
     * Same tag number, 57101, as KeyValueKeyItem, so the tag alone does not tell the two apart.
     */
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);

    private ConfigurationIdentifier(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive tlv.
     *
     * @param tlv primitive tlv tagged with {@link #tagBytes}.
     * @return configuration identifier object.
     */
    public static ConfigurationIdentifier fromPrimitive(final PrimitiveTlv tlv) {
        // Only the tag is checked; the value is taken at any length, including empty.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
        }

        return new ConfigurationIdentifier(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Identifier (for GetConfiguration)";
    }
}
