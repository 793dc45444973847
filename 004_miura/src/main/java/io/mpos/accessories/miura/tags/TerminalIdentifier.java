/*
 * Wraps the terminal identifier TLV described for GetConfiguration and keeps the value as
 * alphanumeric-special text. fromTlv checks only the tag, and the value keeps whatever length it
 * has.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * This defines the TerminalIdentifier tag <b>DF 0D</b>
 *
 * @see io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv
 */

public class TerminalIdentifier extends MappedAlphanumericSpecialTlv {

    /**
     * tag is derived from this once, at class load. Reassigning tagValue later leaves tag, and the
     * check in fromTlv, on the old value.
     */
    public static int tagValue = 0x0000DF0D;

    public static byte[] tag = ByteHelper.intToStrippedByteArray(tagValue);

    private TerminalIdentifier(byte[] value) {
        super(tag, value);
    }

    /**
     * Neither the length nor the content is checked. A TLV under any other tag throws
     * IllegalArgumentException naming the expected tag in hex.
     */
    public static TerminalIdentifier fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));
        }
        return new TerminalIdentifier(tlv.getValue());
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Identifier (for GetConfiguration)";
    }
}
