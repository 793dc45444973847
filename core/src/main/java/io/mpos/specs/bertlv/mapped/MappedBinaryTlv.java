package io.mpos.specs.bertlv.mapped;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * A primitive object of a known tag whose value is raw bytes (EMV format b); as string it is upper-case hex.
 */
public abstract class MappedBinaryTlv extends PrimitiveTlv {

    protected MappedBinaryTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes, value);
    }

    public String getValueAsString() {
        return ByteHelper.toHexShortString(value);
    }

    public abstract String getDescription();
}
