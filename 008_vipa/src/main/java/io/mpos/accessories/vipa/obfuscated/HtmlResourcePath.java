/*
 * Wraps an HTML resource path as a binary TLV whose value is the path's UTF-8 bytes, with no
 * validation or length limit.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class HtmlResourcePath extends MappedBinaryTlv {
    private HtmlResourcePath(byte[] data) {
        super(TAG, data);
    }

    private static int tagNumber = 0xdfaa01;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "VIPA HTML resource path";
    }

    public static HtmlResourcePath fromString(String path) {
        // Non-ASCII characters take several bytes each, so the value can be longer than the
        // string.
        return new HtmlResourcePath(EnDecodeHelper.toUtf8(path));
    }

}
