/*
 * Alphanumeric-special BER-TLV object of tag 0x5F23, described as "Track 3". With the constructor
 * private, wrap makes each instance from the value of the object that requireTag returns for
 * TAG_BYTES.
 */
package io.mpos.specs.mpivipa;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagMpiVipaTrack3 extends MappedAlphanumericSpecialTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x5F23);

    private TagMpiVipaTrack3(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagMpiVipaTrack3 wrap(PrimitiveTlv tlv) {
        return new TagMpiVipaTrack3(requireTag(tlv, TAG_BYTES).getValue());
    }

    @Override
    public String getDescription() {
        return "Track 3";
    }
}
