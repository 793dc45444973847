/*
 * Builds the outgoing one-byte decision TLV from a boolean: true becomes the value 0x01 and false
 * becomes 0x00.
 */
package io.mpos.accessories.miura.tags;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public class Decision extends MappedBinaryTlv {

    public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xC0);

    public static final byte[] falseValue = new byte[]{0x00};

    public static final byte[] trueValue = new byte[]{0x01};

    /**
     * This public constructor is the only way to build one, since no parsing factory exists for
     * this tag.
     */
    public Decision(boolean approved) {
        super(tag, approved ? trueValue : falseValue);
    }

    @java.lang.Override
    public String getDescription() {
        return "MIURA DECISION";
    }
}
