/*
 * Maps tag 50 to an alphanumeric-special TLV. create builds it from raw bytes, and wrap takes it
 * over from a parsed PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationLabel extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x50);

    private TagApplicationLabel(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationLabel create(byte[] value) {
        return new TagApplicationLabel(value);
    }

    public static TagApplicationLabel wrap(PrimitiveTlv tlv) {
        // The new object is built from the value alone and gets TAG_BYTES from the constructor.
        return new TagApplicationLabel(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Application Label";
    }
}
