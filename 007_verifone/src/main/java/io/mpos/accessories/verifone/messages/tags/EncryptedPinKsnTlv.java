/*
 * Wraps a DF3C value as a binary mapped TLV, built through fromTlv after a tag check.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class EncryptedPinKsnTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x3C};

    /**
     * Protected, so subclasses and classes in this package can skip the tag check that fromTlv
     * applies.
     */
    protected EncryptedPinKsnTlv(final byte[] value) {
        super(tag, value);
    }

    public String getDescription() {
        return "Encrypted PIN KSN";
    }

    public static EncryptedPinKsnTlv fromTlv(final PrimitiveTlv tlv) {
        // A wrong tag throws IllegalArgumentException with the expected tag in hex.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return new EncryptedPinKsnTlv(tlv.getValue());
    }
}
