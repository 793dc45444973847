/*
 * Wraps a 9F12 value as an alphanumeric-special mapped TLV. fromTlv checks the tag and then
 * delegates to fromBytes, which the private constructor leaves as the single construction path.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class PreferredAppNameTlv extends MappedAlphanumericSpecialTlv {
    /**
     * Built from 0x9F12 by ByteHelper; fromTlv matches incoming tags against it.
     */
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x9F12);

    private PreferredAppNameTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "9F12: Application preferred name";
    }

    /**
     * No tag or length check is applied to these bytes.
     */
    public static PreferredAppNameTlv fromBytes(final byte[] bytes) {
        return new PreferredAppNameTlv(bytes);
    }

    public static PreferredAppNameTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return fromBytes(tlv.getValue());
    }
}
