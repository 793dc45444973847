/*
 * Turns a parsed primitive TLV into a key-value TLV with alphanumeric-special value. Only a TLV
 * carrying this class's tag is accepted.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class KeyValue extends MappedAlphanumericSpecialTlv {

    private KeyValue(byte[] value) {
        super(TAG, value);
    }

    private static int tagNumber = 0xDF8107;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "VIPA Key Value";
    }

    public static KeyValue fromTlv(PrimitiveTlv tlv) {
        // Mismatched tags throw IllegalArgumentException whose message shows the expected tag in
        // hex, so the caller sees which tag was required.
        if (!tlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" +  ByteHelper.toHexString(TAG));
        }

        return new KeyValue(tlv.getValue());
    }
}
