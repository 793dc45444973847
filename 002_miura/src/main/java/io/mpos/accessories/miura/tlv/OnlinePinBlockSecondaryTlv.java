/*
 * Wraps an online PIN block under its own fixed tag as a binary TLV; fromTlv checks only the tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Online PIN block under a second tag, next to {@link OnlinePinBlockTlv}.
 */
public class OnlinePinBlockSecondaryTlv extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14659077);

    private OnlinePinBlockSecondaryTlv(final byte[] tag) {
        super(TAG, tag);
    }

    /**
     * The PIN block bytes are passed through at any length, and the exception names the expected
     * tag in short hex.
     */
    public static OnlinePinBlockSecondaryTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(TAG));
        }

        return new OnlinePinBlockSecondaryTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Online PIN Block";
    }
}
