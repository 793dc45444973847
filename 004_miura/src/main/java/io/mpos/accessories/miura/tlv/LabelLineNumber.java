package io.mpos.accessories.miura.tlv;

import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

/**
 * Tag name: Label Line Number
 */
public final class LabelLineNumber extends MappedNumericTlv {

    /**
     * TLV Information
     * Tag Name: Label Line Number
     */
    private static byte[] tagBytes = ByteHelper.intToStrippedByteArray(14656014);

    private LabelLineNumber(final byte[] value) {
        super(tagBytes, value);
    }

    /**
     * Create an instance for line one.
     *
     * @param line line number; the created value is always line one
     * @return line object
     */
    public static LabelLineNumber forLineOne(final byte line) {
        byte[] value = new byte[]{0x01};
        return new LabelLineNumber(value);
    }

    @Override
    public String getDescription() {
        return "Line number where the amount as label should be displayed";
    }
}
