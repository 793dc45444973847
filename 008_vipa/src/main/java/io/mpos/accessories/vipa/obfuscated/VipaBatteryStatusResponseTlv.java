/*
 * Wraps the value of a received primitive TLV with tag 14656009 as a typed binary TLV. tagNumber
 * and tagBytes are public, so other code can match this tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaBatteryStatusResponseTlv extends MappedBinaryTlv {
    public static int tagNumber = 14656009;
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656009);

    private VipaBatteryStatusResponseTlv(byte[] value) {
        super(tagBytes, value);
    }

    /**
     * A primitive with a different tag raises IllegalArgumentException naming the expected tag in
     * hex.
     */
    public static VipaBatteryStatusResponseTlv fromPrimitive(PrimitiveTlv primitiveTlv) {
        if (primitiveTlv.hasThisTag(tagBytes)) {
            return new VipaBatteryStatusResponseTlv(primitiveTlv.getValue());
        }
        throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tagBytes));
    }

    @Override
    public final String getDescription() {
        return "VIPA Battery Status Response";
    }
}
