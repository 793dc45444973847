/*
 * Maps tag 9F0B, the extended cardholder name, to an alphanumeric-special TLV obtained only by
 * wrap.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagCardholderNameExtended extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F0B);

    private TagCardholderNameExtended(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagCardholderNameExtended wrap(PrimitiveTlv tlv) {
        // Only the value of the checked tlv is carried over; the tag bytes come from TAG_BYTES.
        return new TagCardholderNameExtended(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Cardholder Name Extended";
    }
}
