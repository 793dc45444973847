/*
 * Wraps a DF33 value as an alphanumeric-special mapped TLV. The private constructor leaves
 * fromBytes and fromTlv as the only ways to build one, and fromTlv checks the tag before it
 * delegates to fromBytes.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class ApplicationNameTlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDF33);

    private ApplicationNameTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "DF33: Application name";
    }

    /**
     * Takes the bytes as the value with no tag or length check.
     */
    public static ApplicationNameTlv fromBytes(final byte[] bytes) {
        return new ApplicationNameTlv(bytes);
    }

    public static ApplicationNameTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return fromBytes(tlv.getValue());
    }
}
