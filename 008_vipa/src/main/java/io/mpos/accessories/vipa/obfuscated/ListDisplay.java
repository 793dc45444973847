/*
 * Encodes a list presentation style as a one-byte TLV under tag 0x00DFA212. fromMode is the only
 * way to create one.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class ListDisplay extends MappedBinaryTlv {

    private static int tagNumber = 0x00DFA212;
    private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFA212);

    private ListDisplay(byte[] value) {
        super(tag, value);
    }

    @Override
    public String getDescription() {
        return "Code that defines the disposition of a message";
    }

    public static ListDisplay fromMode(ListStyle listStyle) {
        // A null style is rejected with IllegalArgumentException here, instead of failing later on
        // the field read.
        if (listStyle != null) {
            return new ListDisplay(new byte[]{listStyle.modeValue});
        } else {
            throw new IllegalArgumentException("The mode cannot be null");
        }
    }

    /**
     * A constant's byte becomes the entire TLV value, so adding a style needs only a new constant
     * with its byte.
     */
    public enum ListStyle {

        SCROLL_LIST_STYLE ((byte) 0x00),
        NUMERIC_LIST_STYLE ((byte) 0x01),
        HIGHLIGHT_SCROLL_LIST ((byte) 0x02);

        private byte modeValue;

        private ListStyle(byte mode) {
            this.modeValue = mode;
        }
    }
}
