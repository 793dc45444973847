/*
 * The EMV Application Expiration Date element (tag 5F24). It can only be obtained by wrapping a
 * parsed TLV that carries this tag.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationExpiryDate extends MappedNumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F24);

    private TagApplicationExpiryDate(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationExpiryDate wrap(PrimitiveTlv tlv) {
        // Another tag throws IllegalArgumentException. The value array is shared and taken as is,
        // whatever its length or digits.
        return new TagApplicationExpiryDate(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Application Expiration Date";
    }
}
