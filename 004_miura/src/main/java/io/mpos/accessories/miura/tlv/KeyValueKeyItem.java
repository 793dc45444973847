/*
 * Wraps the alphanumeric key item of a key-value pair. fromPrimitive checks the tag and wraps the
 * value with no length check.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Key-Value key item
 */
public final class KeyValueKeyItem extends MappedAlphanumericSpecialTlv {

    /**
     * Uses the same tag number as ConfigurationIdentifier, so a primitive accepted by one factory
     * is accepted by the other.
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(57101);

    private KeyValueKeyItem(final byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getDescription() {
        return "Key-Value key item";
    }

    public static KeyValueKeyItem fromPrimitive(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(tagBytes));
        }

        return new KeyValueKeyItem(tlv.getValue());
    }


}
