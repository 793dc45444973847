/*
 * Wraps a DF1F value as a binary mapped TLV, built only through fromTlv after a tag check.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class Track2KsnTlv extends MappedBinaryTlv {
    public static final byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x1F};

    private Track2KsnTlv(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Track 2 KSN representation";
    }

    public static Track2KsnTlv fromTlv(final PrimitiveTlv tlv) {
        // A mismatch throws IllegalArgumentException naming the expected tag in hex; any value
        // length is accepted.
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        return new Track2KsnTlv(tlv.getValue());
    }
}
