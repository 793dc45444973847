/*
 * Turns a parsed primitive TLV into a binary key-pressed TLV, accepting it only when it carries
 * this class's tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyPressed extends MappedBinaryTlv {
    private KeyPressed(byte[] data) {
        super(TAG, data);
    }

    public static int tagNumber = 0xdfa205;
    /**
     * Computed once when the class initialises, so later writes to the public tagNumber do not
     * change it.
     */
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    public static KeyPressed fromTlv(PrimitiveTlv tlv) {
        // Any other tag throws IllegalArgumentException, and the message gives the expected tag in
        // hex.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        return new KeyPressed(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "VIPA key pressed";
    }
}
