/*
 * Wraps the alphanumeric value item of a key-value pair. fromPrimitive checks the tag, reporting
 * it in short hex on mismatch, and wraps the value with no length check.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Key-Value value item
 */
public final class KeyValueValueItem extends MappedAlphanumericSpecialTlv {

    /**
     * Uses the same tag number as GetConfigurationVersion, so either factory accepts the same
     * primitive.
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(57215);

    private KeyValueValueItem(final byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getDescription() {
        return "Key-Value value item";
    }

    public static KeyValueValueItem fromPrimitive(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(tagBytes));
        }

        return new KeyValueValueItem(tlv.getValue());
    }


}
