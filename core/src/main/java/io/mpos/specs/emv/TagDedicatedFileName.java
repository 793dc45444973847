/*
 * Maps tag 84, the DF name, to a binary TLV that create builds from raw bytes and wrap takes from
 * a parsed PrimitiveTlv.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagDedicatedFileName extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x84);

    private TagDedicatedFileName(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagDedicatedFileName create(byte[] value) {
        return new TagDedicatedFileName(value);
    }

    public static TagDedicatedFileName wrap(PrimitiveTlv tlv) {
        // The value of the checked tlv becomes the value of the new object, which carries
        // TAG_BYTES.
        return new TagDedicatedFileName(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Dedicated File (DF) Name";
    }
}
