/*
 * Binary TLV for tag 0xDFDF11. Instances are built through fromPrimitive, since the constructor is
 * private and always sets that tag.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SredKeySerialNumberTlv extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0xDFDF11);

    public static SredKeySerialNumberTlv fromPrimitive(PrimitiveTlv primitive) {
        // A primitive with any other tag throws IllegalArgumentException naming the expected tag
        // in hex, so a mismatched item is never wrapped as a key serial number.
        if (!primitive.hasThisTag(SredKeySerialNumberTlv.TAG_BYTES)) {
            throw new IllegalArgumentException("The tag must have the tag of="
                    + ByteHelper.toHexString(SredKeySerialNumberTlv.TAG_BYTES));
        } else {
            return new SredKeySerialNumberTlv(primitive.getValue());
        }
    }

    private SredKeySerialNumberTlv(byte[] value) {
        super(SredKeySerialNumberTlv.TAG_BYTES, value);
    }

    @Override
    public String getDescription() {
        return "Vipa SRED Key Serial Number";
    }

}
