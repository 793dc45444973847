/*
 * Binary BER-TLV object of tag 0x48, described as "Card Status". Its constructor is private, so
 * wrap makes each one from the value of the object that requireTag returns for TAG_BYTES.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagMpiVipaCardStatus extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x48);

    private TagMpiVipaCardStatus(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagMpiVipaCardStatus wrap(PrimitiveTlv tlv) {
        return new TagMpiVipaCardStatus(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Card Status";
    }
}
