/*
 * Builds a binary TLV under tag 0x00DFA203 whose value is the ASCII encoding of a given text.
 * fromText is its only factory.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class DispositionText extends MappedBinaryTlv {

    private static int tagNumber = 0x00DFA203;
    private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA203);

    private DispositionText(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    public static DispositionText fromText(String text) {
        // The encoded bytes become the whole value, and no length limit is applied here.
        return new DispositionText( EnDecodeHelper.toAscii(text));
    }
}
