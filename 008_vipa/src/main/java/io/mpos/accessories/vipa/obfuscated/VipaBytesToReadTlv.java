/*
 * Builds a binary TLV with tag 14671484 whose value is the given int converted by
 * ByteHelper.intTo32BitArray.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class VipaBytesToReadTlv extends MappedBinaryTlv {
    private static int tagNumber = 14671484;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14671484);

    @Override
    public final String getDescription() {
        return "VIPA number of bytes to read";
    }

    private VipaBytesToReadTlv(byte[] value) {
        super(tagBytes, value);
    }

    /**
     * This factory is the only way to create the TLV, and it puts no check on the sign or size of
     * the number.
     */
    public static VipaBytesToReadTlv fromInt(int number) {
        return new VipaBytesToReadTlv(ByteHelper.intTo32BitArray(number));
    }
}
