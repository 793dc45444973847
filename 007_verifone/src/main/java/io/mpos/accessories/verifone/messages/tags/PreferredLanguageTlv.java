/*
 * Wraps a 5F2D value as an alphanumeric-special mapped TLV; fromTlv is the only way to build one
 * and throws IllegalArgumentException, naming the expected tag in hex, when the tag differs.
 */
package io.mpos.accessories.verifone.messages.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class PreferredLanguageTlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] tag = new byte[]{(byte) 0x5F, (byte) 0x2D};

    private PreferredLanguageTlv(final byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Preferred Language tag from EMV Start Transaction response data";
    }

    public static PreferredLanguageTlv fromTlv(final PrimitiveTlv tlv) {
        if (!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("Tag must have the tag of " + ByteHelper.toHexString(tag));
        }
        // The value length is not checked here.
        return new PreferredLanguageTlv(tlv.getValue());
    }
}
