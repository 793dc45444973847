/*
 * Builds the terminal's Application Version Number, tag 9F09, as a two-byte binary TLV.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagApplicationVersionNumber extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F09);

    private TagApplicationVersionNumber(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagApplicationVersionNumber create(byte major, byte minor) {
        // Major goes first and minor second, so create((byte) 1, (byte) 2) gives the value 01 02.
        return new TagApplicationVersionNumber(new byte[]{major, minor});
    }

    @Override
    public String getDescription() {
        return "Application Version Number - terminal";
    }
}
