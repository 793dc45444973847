/*
 * Wraps the key half of a key-value pair as an alphanumeric TLV; fromTlv checks the tag and
 * accepts a value of any length.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This tag represents the KEY item in the KEY-VALUE pair.
 */
public class KeyValueKeyTlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(57101);

    /**
     * Protected rather than private, so subclasses in this package or elsewhere can build keys
     * directly without the tag check.
     */
    protected KeyValueKeyTlv(byte[] value) {
        super(TAG, value);
    }

    @Override
    public String getDescription() {
        return "Key-Value key item";
    }

    public static KeyValueKeyTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            // The error message uses the short hex form of the tag.
            throw new IllegalArgumentException("The tag must have the tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new KeyValueKeyTlv(primitiveTlv.getValue());
    }
}
