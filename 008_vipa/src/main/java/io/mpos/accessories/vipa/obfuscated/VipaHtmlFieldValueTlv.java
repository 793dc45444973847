/*
 * Builds a binary TLV with tag 14658051 whose value is the given string encoded as UTF-8.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class VipaHtmlFieldValueTlv extends MappedBinaryTlv {
    public static int tagNumber = 14658051;
    public static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14658051);

    private VipaHtmlFieldValueTlv(byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Encoding uses UTF-8 rather than ASCII, so a non-ASCII character takes several bytes of the
     * value.
     */
    public static VipaHtmlFieldValueTlv fromString(String value) {
        return new VipaHtmlFieldValueTlv(EnDecodeHelper.toUtf8(value));
    }

    @Override
    public final String getDescription() {
        return "VIPA HTML field value";
    }
}
