/*
 * Wraps the value half of a key-value pair as an alphanumeric TLV; fromTlv checks only the tag, so
 * a value of any length, including an empty one, is taken.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This tag represents the VALUE item in the KEY-VALUE pair.
 */
public class KeyValueValueTlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(57215);

    /**
     * Protected, so subclasses can create values without going through the tag check in fromTlv.
     */
    protected KeyValueValueTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Key-Value value item";
    }

    public static KeyValueValueTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new KeyValueValueTlv(primitiveTlv.getValue());
    }
}
