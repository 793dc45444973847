/*
 * Alphanumeric-special BER-TLV object of tag 0x5F22, described as "Track 2". Only wrap creates
 * instances, since the constructor is private; it keeps the value of the object requireTag returns
 * for TAG_BYTES.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagMpiVipaTrack2 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F22);

    private TagMpiVipaTrack2(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagMpiVipaTrack2 wrap(PrimitiveTlv tlv) {
        return new TagMpiVipaTrack2(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Track 2";
    }
}
