/*
 * Builds a binary TLV with tag 14658050 whose value is the given key string encoded as UTF-8.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaHtmlFieldKeyTlv extends MappedBinaryTlv {
    public static int tagNumber = 14658050;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14658050);

    @Override
    public final String getDescription() {
        return "VIPA HTML field key";
    }

    private VipaHtmlFieldKeyTlv(byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Encoding uses UTF-8 rather than ASCII, so a non-ASCII character takes several bytes of the
     * value.
     */
    public static VipaHtmlFieldKeyTlv fromString(String key) {
        return new VipaHtmlFieldKeyTlv(EnDecodeHelper.toUtf8(key));
    }
}
