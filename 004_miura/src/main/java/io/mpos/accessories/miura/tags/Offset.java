/*
 * Builds an outgoing offset TLV from an int. Its value is the array returned by
 * ByteHelper.intTo24BitArray.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public class Offset extends MappedNumericTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xDFA301);

    private Offset(byte[] value) {
        super(tag, value);
    }

    /**
     * This is the only factory. The constructor is private, and no parsing path exists for this
     * tag.
     */
    public static Offset fromOffset(int offset) {
        return new Offset(ByteHelper.intTo24BitArray(offset));
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA Offset";
    }

}
