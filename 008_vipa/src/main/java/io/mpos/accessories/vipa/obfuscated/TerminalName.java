/*
 * Turns a parsed primitive TLV into a terminal-name TLV with alphanumeric-special value, accepting
 * it only when its tag matches.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TerminalName extends MappedAlphanumericSpecialTlv {

    private TerminalName(byte[] value) {
        super(TAG, value);
    }

    public static int tagNumber = 0xDF0D;
    /**
     * Computed once at class initialisation from tagNumber, so assigning tagNumber later leaves
     * TAG unchanged.
     */
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "VIPA Terminal Name";
    }

    public static TerminalName fromTlv(PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(TAG)) {
            // A TLV with any other tag throws IllegalArgumentException naming the expected tag in
            // hex.
            throw new IllegalArgumentException("The tag must have the tag of=" +  ByteHelper.toHexString(TAG));
        }

        return new TerminalName(tlv.getValue());
    }
}
