/*
 * Wraps the value of the one-byte D2 tag as a binary mapped TLV, built only through fromTlv.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class TamperStatusTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xD2};

    private TamperStatusTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Tamper Status system tag";
    }

    public static TamperStatusTlv fromTlv(final PrimitiveTlv tlv) {
        // A wrong tag throws IllegalArgumentException naming the expected tag in hex; the value is
        // not checked.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Tag must have the tag of " + ByteHelper.toHexString(tag));
        }
        return new TamperStatusTlv(tlv.getValue());
    }
}
