/*
 * Wraps a DF16 value as a binary mapped TLV; the private constructor makes fromTlv, which rejects
 * any other tag, the single way to build one.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class SecuredAppExpiryDateTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x16};

    private SecuredAppExpiryDateTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Secured App Expiry Date tag from EMV Transaction response";
    }

    public static SecuredAppExpiryDateTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Tag must have the tag of " + ByteHelper.toHexString(tag));
        }
        // The value is passed to the constructor with no length or format check.
        return new SecuredAppExpiryDateTlv(tlv.getValue());
    }
}
