package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: SRED Key Serial Number
 */
public final class SredKeySerialNumber extends MappedBinaryTlv {

    /**
     * TLV information
     * Tag Name: SRED Key Serial Number
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(14659075);

    private SredKeySerialNumber(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive.
     *
     * @param tlv primitive tlv with tag {@link #tagBytes}
     * @return SRED key serial number object
     */
    public static SredKeySerialNumber fromPrimitive(final PrimitiveTlv tlv) {

        // A tlv with any other tag is rejected before its value is read.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException(
                    "The tag must have the tag of" + "=" + ByteHelper.toHexString(tagBytes));
        }

        // The serial number must be exactly 10 bytes; shorter, longer or empty values throw after
        // the tag check.
        int requiredValueLength = 10;
        if (tlv.getValue().length != requiredValueLength) {
            throw new IllegalArgumentException("The value must have a length of" + "=" + requiredValueLength);
        }
        return new SredKeySerialNumber(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA SRED Key Serial Number";
    }
}
