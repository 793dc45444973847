package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * The value is always six bytes: three message ids of two bytes each.
 */
public final class SecurePrompt extends MappedBinaryTlv {

    private static int tagValue = 14656006;
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(tagValue);

    private SecurePrompt(final byte[] value) {
        super(tagBytes, value);
    }

    @Override
    public String getDescription() {
        return "MIURA Secure Prompt";
    }

    /**
     * Create a new Secure Prompt tag
     *
     * @param messageId1 first message id
     * @param messageId2 second message id
     * @param messageId3 third message id
     * @return a binary tag
     */
    public static SecurePrompt fromParts(int messageId1, int messageId2, int messageId3) {
        // each message id is written as two big-endian bytes
        byte[] value = new byte[]{
                (byte) (messageId1 >> 8), (byte) messageId1,
                (byte) (messageId2 >> 8), (byte) messageId2,
                (byte) (messageId3 >> 8), (byte) messageId3,
        };
        // Bits above the low 16 of each id are dropped; e.g. 300 becomes 0x01, 0x2C, and 65836
        // gives the same two bytes.
        return new SecurePrompt(value);
    }
}
