/*
 * Builds tag 9F1C, the Terminal Identification, as an alphanumeric TLV from a string.
 */
package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedAlphanumericTlv;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public final class TagTerminalIdentification extends MappedAlphanumericTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F1C);

    private TagTerminalIdentification(byte[] value) {
        super(TAG_BYTES, value);
    }

    public static TagTerminalIdentification create(String terminalId) {
        // The terminal id goes through EnDecodeHelper.toAscii, and those bytes are stored under
        // TAG_BYTES.
        return new TagTerminalIdentification(EnDecodeHelper.toAscii(terminalId));
    }

    @Override
    public String getDescription() {
        return "Terminal Identification";
    }
}
