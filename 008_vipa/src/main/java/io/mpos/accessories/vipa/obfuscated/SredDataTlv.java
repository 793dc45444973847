/*
 * Binary TLV for tag 0xDFDF10. The constructor is private, so fromPrimitive is the way to build
 * one from a primitive already carrying that tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SredDataTlv extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF10);

    public static SredDataTlv fromPrimitive(PrimitiveTlv primitive) {
        // A primitive with any other tag is rejected with IllegalArgumentException, whose message
        // gives the expected tag in hex. On a match, the primitive's value becomes this TLV's
        // value.
        if (!primitive.hasThisTag(SredDataTlv.TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of="
                    + ByteHelper.toHexString(SredDataTlv.TAG_BYTES));
        } else {
            return new SredDataTlv(primitive.getValue());
        }
    }

    private SredDataTlv(byte[] value) {
        super(SredDataTlv.TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Vipa SRED Data";
    }
}
