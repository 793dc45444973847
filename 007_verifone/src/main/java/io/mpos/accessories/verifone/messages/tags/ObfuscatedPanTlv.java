/*
 * Wraps a DF44 value as an alphanumeric-special mapped TLV; the private constructor leaves
 * fromTlv, which rejects other tags, as the only way in.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class ObfuscatedPanTlv extends MappedAlphanumericSpecialTlv {
    public static byte[] tag = new byte[]{(byte) 0xDF, (byte) 0x44};

    private ObfuscatedPanTlv(final byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "Obfuscated PAN tag in hex mapping";
    }

    public static ObfuscatedPanTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: " + ByteHelper.toHexString(tag));
        }
        // The value is passed to the constructor with no length or content check.
        return new ObfuscatedPanTlv(tlv.getValue());
    }
}
