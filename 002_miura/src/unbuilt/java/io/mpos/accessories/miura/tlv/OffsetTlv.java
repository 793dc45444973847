/*
 * Encodes an integer offset as the numeric TLV under tag DFA302. ByteHelper.intTo24BitArray
 * converts the value, and no range check is made here.
 */
package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class OffsetTlv extends MappedNumericTlv {
    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA302);

    private OffsetTlv(byte[] value) {
        super(tag, value);
    }

    public static OffsetTlv fromInt(int offset) {
        return new OffsetTlv(ByteHelper.intTo24BitArray(offset));
    }

    @Override
    public String getDescription() {
        return "MIURA Offset";
    }

}
