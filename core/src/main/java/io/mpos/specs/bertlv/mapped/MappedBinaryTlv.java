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

    /**
     * An object of no tag and no value, for a class that only names its tag.
     */
    protected MappedBinaryTlv() {
        this(null, null);
    }

    public String getValueAsString() {
        return ByteHelper.toHexShortString(value);
    }

    public abstract String getDescription();
}
