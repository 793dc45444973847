/*
 * Wraps a binary TLV whose value is sized for an MD5 digest. fromPrimitive validates the tag first
 * and then the exact length before building an instance.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class Md5Sum extends MappedBinaryTlv {

    /**
     * TLV information
     * Tag Name: MD5SUM
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656260);

    private Md5Sum(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive.
     *
     * @param tlv primitive tlv with tag {@link #tagBytes}
     * @return md5sum object
     */
    public static Md5Sum fromPrimitive(final PrimitiveTlv tlv) {

        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException(
                    "The tag must have the tag of" + "=" + ByteHelper.toHexString(tagBytes));
        }
        int requiredValueLength = 16;
        // A value shorter or longer than 16 bytes, such as a 15-byte or empty value, throws
        // IllegalArgumentException. The tag check runs first, so a wrongly tagged TLV fails on the
        // tag whatever its length.
        if (tlv.getValue().length != requiredValueLength) {
            throw new IllegalArgumentException("The value must have a length of" + "=" + requiredValueLength);
        }
        return new Md5Sum(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA MD5SUM";
    }
}
