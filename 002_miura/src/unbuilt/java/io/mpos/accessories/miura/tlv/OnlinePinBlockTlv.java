/*
 * Wraps an online PIN block as a binary TLV under a fixed tag; fromTlv checks only the tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Online PIN block.
 */
public class OnlinePinBlockTlv extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14659076);

    private OnlinePinBlockTlv(final byte[] tag) {
        super(TAG, tag);
    }

    /**
     * Bytes of any length are wrapped unchanged, and the error message gives the expected tag in
     * short hex.
     */
    public static OnlinePinBlockTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new OnlinePinBlockTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Online PIN Block";
    }
}
