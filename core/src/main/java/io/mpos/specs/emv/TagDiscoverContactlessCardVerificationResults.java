package io.mpos.specs.emv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagDiscoverContactlessCardVerificationResults extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F53);

    private TagDiscoverContactlessCardVerificationResults(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagDiscoverContactlessCardVerificationResults wrap(PrimitiveTlv tlv) {
        return new TagDiscoverContactlessCardVerificationResults(requireTag(tlv, TAG_BYTES).getValue());
    }

    /**
     * Whether the card performed no CVM: byte 1 bits 8-6 (the CVM performed) all zero.
     *
     * @throws IllegalArgumentException if the value is shorter than the two bytes it must have
     */
    public boolean indicatesNoCvm() {
        if (getValue().length < 2) {
            throw new IllegalArgumentException("CVR too short: " + ByteHelper.toHexString(getValue()));
        }
        return (getValue()[0] & 0xE0) == 0;
    }

    @Override
    public String getDescription() {
        return "Card Verification Results (CVR) - Discover contactless";
    }
}
