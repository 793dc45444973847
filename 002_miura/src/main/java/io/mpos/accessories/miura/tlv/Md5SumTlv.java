/*
 * Wraps a 16-byte MD5 digest as a binary TLV; fromTlv checks the tag first and then requires
 * exactly sixteen bytes.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The tag represents the MD5SUM (16 bytes)
 */
public class Md5SumTlv extends MappedBinaryTlv {
    public static final byte[] TAG = ByteHelper.intToStrippedByteArray(14656260);

    private Md5SumTlv(final byte[] tag) {
        super(TAG, tag);
    }

    public static Md5SumTlv fromTlv(PrimitiveTlv primitiveTlv) {

        if (!primitiveTlv.hasThisTag(TAG)) {
            throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(TAG));
        }

        // A 15-byte or 17-byte value throws, so every instance holds a full 128-bit digest.
        if (primitiveTlv.getValue().length != 16) {
            throw new IllegalArgumentException("The value must have a length of=16");
        }

        return new Md5SumTlv(primitiveTlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA MD5SUM";
    }
}
