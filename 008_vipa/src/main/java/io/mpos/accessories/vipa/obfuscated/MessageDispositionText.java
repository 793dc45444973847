/*
 * Builds a binary TLV carrying disposition text as UTF-8 bytes, under a tag separate from the name
 * variant.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class MessageDispositionText extends MappedBinaryTlv {

    private MessageDispositionText(byte[] data) {
        super(TAG, data);
    }

    private static int tagNumber = 0xdfa211;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    public static MessageDispositionText fromString(String text) {
        // Characters outside ASCII take several bytes, so the value can be longer than the string
        // it came from.
        return new MessageDispositionText(EnDecodeHelper.toUtf8(text));
    }


}
