/*
 * Maps tag 87, the Application Priority Indicator, to a binary TLV that is only obtained from a
 * parsed PrimitiveTlv through wrap.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationPriorityIndicator extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x87);

    private TagApplicationPriorityIndicator(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationPriorityIndicator wrap(PrimitiveTlv tlv) {
        // The new object keeps the tlv's value bytes as they are, under TAG_BYTES.
        return new TagApplicationPriorityIndicator(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Application Priority Indicator";
    }
}
