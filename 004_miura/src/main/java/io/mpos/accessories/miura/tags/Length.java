/*
 * TLV holding a length under a fixed tag; the value is always encoded as a 24-bit, three-byte
 * number.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class Length extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA302);

    /**
     * The constructor is private, so fromLength is the only way to build one.
     */
    private Length(byte[] value) {
        super(tag, value);
    }

    public static Length fromLength(int length) {
        return new Length(ByteHelper.intTo24BitArray(length));
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Length";
    }

}
