/*
 * Maps tag 50 to an alphanumeric-special TLV described as the ISO 8859-1 label. Its tag bytes
 * equal those of TagApplicationLabel; the two classes differ in name and description.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationLabelISOLatin1 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x50);

    private TagApplicationLabelISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationLabelISOLatin1 create(byte[] value) {
        return new TagApplicationLabelISOLatin1(value);
    }

    public static TagApplicationLabelISOLatin1 wrap(PrimitiveTlv tlv) {
        // The value of the tlv handed through requireTag becomes the value of the new object under
        // TAG_BYTES.
        return new TagApplicationLabelISOLatin1(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Application Label (ISO 8859-1)";
    }
}
