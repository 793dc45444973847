/*
 * Wraps a received numeric-data TLV and keeps the value as alphanumeric-special text. fromTlv
 * checks only the tag.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedAlphanumericSpecialTlv;
import io.mpos.specs.helper.ByteHelper;

public class NumericData extends MappedAlphanumericSpecialTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA208);

    public static int defaultLength = 16;

    private NumericData(byte[] bytes) {
        super(tag, bytes);
    }

    @Override
    public String getDescription() {
        return "MIURA Numeric Data";
    }

    /**
     * The length is not checked, so an empty or a 30-byte value is wrapped as given. Only a wrong
     * tag throws.
     */
    public static NumericData fromTlv(PrimitiveTlv tlv) {
        if(!tlv.hasThisTag(tag)) {
            throw new IllegalArgumentException("The tag must have the tag of: "+ ByteHelper.toHexString(tag));

        }
        return new NumericData(tlv.getValue());
    }
}
