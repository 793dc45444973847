package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Status Code
 */
public final class StatusCode extends MappedNumericTlv {

    /**
     * TLV information
     * Tag Name: Status Code
     */
    public static final byte[] tagBytes = ByteHelper.intToStrippedByteArray(195);

    private StatusCode(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from a primitive.
     *
     * @param tlv primitive tlv with tag {@link #tagBytes}
     * @return status code object
     */
    public static StatusCode fromPrimitive(final PrimitiveTlv tlv) {

        // Checked first, so a value-length error always concerns a tlv with the right tag.
        if (!tlv.hasThisTag(tagBytes)) {
            throw new IllegalArgumentException(
                    "The tag must have the tag of" + "=" + ByteHelper.toHexString(tagBytes));
        }

        // The status code is exactly one byte; empty or longer values throw.
        int requiredValueLength = 1;
        if (tlv.getValue().length != requiredValueLength) {
            throw new IllegalArgumentException("The value must have a length of" + "=" + requiredValueLength);
        }
        return new StatusCode(tlv.getValue());
    }

    @Override
    public String getDescription() {
        return "MIURA Status Code";
    }
}
