/*
 * Wraps a boolean as a one-byte binary TLV value, so the flag can only be 0x01 or 0x00.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class MessageDispositionFlag extends MappedBinaryTlv {

    private MessageDispositionFlag(byte data) {
        super(TAG, new byte[]{data});
    }

    private static int tagNumber = 0xdfec7d;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    public static MessageDispositionFlag fromBoolean(boolean value) {
        // The casts keep both literals as bytes for the one-element array built by the
        // constructor; true gives {0x01} and false gives {0x00}.
        return new MessageDispositionFlag(value ? (byte) 0x01 : (byte) 0x00);
    }
}
