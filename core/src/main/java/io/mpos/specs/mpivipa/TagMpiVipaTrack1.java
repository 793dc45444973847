/*
 * Alphanumeric-special BER-TLV object of tag 0x5F21, described as "Track 1". The constructor is
 * private, so instances come only from wrap, which keeps the value of the object requireTag
 * returns for TAG_BYTES.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagMpiVipaTrack1 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F21);

    private TagMpiVipaTrack1(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagMpiVipaTrack1 wrap(PrimitiveTlv tlv) {
        return new TagMpiVipaTrack1(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Track 1";
    }
}
