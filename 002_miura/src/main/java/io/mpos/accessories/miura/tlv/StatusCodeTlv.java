/*
 * Converts a parsed primitive TLV into the typed numeric status-code TLV under tag C3. fromTlv
 * checks the tag first and then the exact value length before wrapping the value.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * <code>0xC3</code>
 *
 * Status code for the result of a request, one byte long.
 */
public class StatusCodeTlv extends MappedNumericTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xC3);

    private StatusCodeTlv(byte[] value) {
        super(tag, value);
    }

    public static StatusCodeTlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
        }

        // Only a value of exactly one byte is accepted; an empty value or a value of two or more
        // bytes raises IllegalArgumentException.
        if (primitiveTlv.getValue().length != 1) {
            throw new IllegalArgumentException("The value must have a length of=1");
        }

        return new StatusCodeTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Status Code";
    }
}
