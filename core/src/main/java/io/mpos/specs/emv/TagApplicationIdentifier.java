/*
 * Maps primitive tag 4F, the card's Application Identifier, to a binary TLV that create builds
 * from raw bytes and wrap takes over from a parsed PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationIdentifier extends MappedBinaryTlv {

    /**
     * The same number as TAG_BYTES, kept as an int for code that compares tags as numbers.
     */
    public static final int TAG = 0x4F;
    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x4F);

    private TagApplicationIdentifier(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationIdentifier create(byte[] value) {
        return new TagApplicationIdentifier(value);
    }

    public static TagApplicationIdentifier wrap(PrimitiveTlv tlv) {
        // Only the tlv's value is kept; the tag bytes come from TAG_BYTES in the constructor.
        return new TagApplicationIdentifier(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Application Identifier (AID) - card";
    }
}
