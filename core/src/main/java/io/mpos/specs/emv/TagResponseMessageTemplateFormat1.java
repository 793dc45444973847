/*
 * Maps tag 80, Response Message Template Format 1, to a binary TLV taken from a parsed
 * PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagResponseMessageTemplateFormat1 extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x80);

    private TagResponseMessageTemplateFormat1(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagResponseMessageTemplateFormat1 wrap(PrimitiveTlv tlv) {
        // The value bytes are kept unchanged; the tag bytes come from TAG_BYTES.
        return new TagResponseMessageTemplateFormat1(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Response Message Template Format 1";
    }
}
