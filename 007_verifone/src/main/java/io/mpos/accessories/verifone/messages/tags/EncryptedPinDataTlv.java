/*
 * Wraps a DF3B value as a binary mapped TLV; fromTlv rejects any other tag and hands the value to
 * the constructor.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class EncryptedPinDataTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x3B};

    /**
     * Protected rather than private, so subclasses and classes in this package can build one
     * without the tag check in fromTlv.
     */
    protected EncryptedPinDataTlv(final byte[] value) {
        super(tag, value);
    }

    public String getDescription() {
        return "Encrypted PIN Data";
    }

    public static EncryptedPinDataTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return new EncryptedPinDataTlv(tlv.getValue());
    }
}
