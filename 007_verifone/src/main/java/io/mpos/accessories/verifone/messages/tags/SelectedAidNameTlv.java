/*
 * Wraps a DF04 value as a binary mapped TLV rather than a text one, built only through fromTlv
 * after a tag check.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class SelectedAidNameTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x04};

    private SelectedAidNameTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Selected AID Name tag from EMV Start Transaction response";
    }

    public static SelectedAidNameTlv fromTlv(final PrimitiveTlv tlv) {
        // A mismatch throws IllegalArgumentException naming the expected tag in hex; the value
        // length is not checked.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Tag must have this tag: " + ByteHelper.toHexString(tag));
        }
        return new SelectedAidNameTlv(tlv.getValue());
    }
}
