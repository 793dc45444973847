/*
 * Carries a primitive TLV with tag 0xdfae05 as binary data. fromTlv is the only factory and throws
 * IllegalArgumentException with the short hex tag when another tag arrives. It shares its
 * description with OnlinePinBlockTlv and differs from it only in tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinBlock2Tlv extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfae05);

    private OnlinePinBlock2Tlv(byte[] value) {
        super(TAG, value);
    }

    public static OnlinePinBlock2Tlv fromTlv(PrimitiveTlv primitiveTlv) {
        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("Missing tag=" + ByteHelper.toHexShortString(TAG));
        }
        return new OnlinePinBlock2Tlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "Online PIN Block";
    }
}
