/*
 * A BER-TLV object whose value is raw bytes. Both getters hand out the same stored array.
 */
package io.mpos.specs.bertlv;

import io.mpos.specs.helper.ByteHelper;

public class PrimitiveTlv extends TlvObject {

    protected byte[] value;

    public PrimitiveTlv(byte[] tagBytes, byte[] value) {
        super(tagBytes);
        // A null value becomes an empty array, so the constructor never leaves the value null.
        this.value = value == null ? new byte[0] : value;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public byte[] getValueBytes() {
        return value;
    }

    @Override
    public String toString() {
        return ByteHelper.toHexShortString(tagBytes) + "=" + ByteHelper.toHexShortString(value);
    }
}
