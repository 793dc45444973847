/*
 * Wraps a file size as a numeric TLV, converting the int through ByteHelper's 32-bit array
 * conversion.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class FileSize extends MappedNumericTlv {

    private FileSize(byte[] value) {
        super(TAG, value);
    }

    private static byte[] TAG = ByteHelper.intToStrippedByteArray(0x80);


    public static FileSize fromInt(int size) {
        // The int is converted as given, because nothing here rejects zero or negative sizes.
        return new FileSize(ByteHelper.intTo32BitArray(size));
    }

    @Override
    public String getDescription() {
        return "VIPA File Size";
    }
}
