/*
 * Turns a parsed primitive TLV into a key-name TLV with alphanumeric-special value. It accepts the
 * TLV only after confirming it carries this class's tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyName extends MappedAlphanumericSpecialTlv {

    private KeyName(byte[] value) {
        super(TAG, value);
    }

    private static int tagNumber = 0xDF8106;
    public static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "VIPA Key Name";
    }

    public static KeyName fromTlv(PrimitiveTlv tlv) {
        // A TLV with any other tag is rejected with an IllegalArgumentException naming the
        // expected tag in hex.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" +  ByteHelper.toHexString(TAG));
        }

        return new KeyName(tlv.getValue());
    }
}
