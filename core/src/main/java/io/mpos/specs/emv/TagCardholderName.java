/*
 * Maps tag 5F20, the cardholder name, to an alphanumeric-special TLV taken from a parsed
 * PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagCardholderName extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F20);

    private TagCardholderName(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCardholderName wrap(PrimitiveTlv tlv) {
        // The tlv's value is kept as the value of the new object under TAG_BYTES.
        return new TagCardholderName(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Cardholder Name";
    }
}
