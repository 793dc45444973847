/*
 * Carries a primitive TLV with tag 0xdfae04 as binary data. fromTlv is the only factory and throws
 * IllegalArgumentException with the short hex tag when another tag arrives. It shares its
 * description with OnlinePinBlock2Tlv and differs from it only in tag.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinBlockTlv extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(0xdfae04);

    private OnlinePinBlockTlv(byte[] value) {
        super(TAG, value);
    }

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
