/*
 * Maps tag 9F12, the preferred application name, to an alphanumeric-special TLV that is obtained
 * only through wrap.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagPreferredApplicationNameISOLatin1 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F12);

    private TagPreferredApplicationNameISOLatin1(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagPreferredApplicationNameISOLatin1 wrap(PrimitiveTlv tlv) {
        // The value of the checked tlv becomes the value of the new object, which carries
        // TAG_BYTES.
        return new TagPreferredApplicationNameISOLatin1(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Application Preferred Name (ISO 8859-1)";
    }
}
