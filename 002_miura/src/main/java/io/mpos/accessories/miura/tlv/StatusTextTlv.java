/*
 * Converts a parsed primitive TLV into the typed status-text TLV under tag C4, keeping its value
 * as alphanumeric-special bytes.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <code>0xC4</code>
 *
 * Status text for the result of a request.
 */
public class StatusTextTlv extends MappedAlphanumericSpecialTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xC4);

    private StatusTextTlv(byte[] value) {
        super(tag, value);
    }

    public static StatusTextTlv fromTlv(PrimitiveTlv primitiveTlv) {
        // Only the tag is validated, so status text of any length, including empty, is accepted.
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        return new StatusTextTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Status Text";
    }
}
