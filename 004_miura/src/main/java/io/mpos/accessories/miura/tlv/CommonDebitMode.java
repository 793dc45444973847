package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Common Debit Mode
 */
public final class CommonDebitMode extends MappedBinaryTlv {

    /**
     * Public one-byte value that callers can pass to fromBytes; it meets the length rule.
     */
    public static final byte[] modeValue = new byte[]{0x01};
    /**
     * TLV Information
     * Tag Name: Common Debit Mode
     */
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656013);

    private CommonDebitMode(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance from raw bytes.
     *
     * @param value the common debit mode bytes. Currently one.
     * @return a common debit mode object.
     * @throws IllegalArgumentException, if the given array of value bytes is not of the correct length
     */
    public static CommonDebitMode fromBytes(final byte[] value) {
        // Only a single byte is accepted; an empty or longer array throws, and a null array fails
        // on its length.
        int requiredValueLength = 1;
        if (value.length != requiredValueLength) {
            throw new IllegalArgumentException("The value must have a length of: " + requiredValueLength);
        }
        return new CommonDebitMode(value);
    }

    @Override
    public String getDescription() {
        return "Common Debit Mode";
    }
}
