/*
 * Wraps a 9F11 value as a binary mapped TLV, built only through fromTlv after a tag check, and
 * exposes the first byte of the value through getFirstByte.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class IssuerCodeTableTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0x9F, 0x11};

    private IssuerCodeTableTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Issuer code table tag from EMV Start Transaction response data.";
    }

    /**
     * Reads index 0 of the stored value, so an empty value throws ArrayIndexOutOfBoundsException;
     * no length is checked when the object is built.
     */
    public byte getFirstByte() {
        byte[] value = getValue();
        return value[0];
    }

    public static IssuerCodeTableTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the following tag: " + ByteHelper.toHexString(tag));
        }
        return new IssuerCodeTableTlv(tlv.getValue());
    }
}
