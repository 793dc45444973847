package io.mpos.specs.emv;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class TagTerminalCapabilities extends MappedBinaryTlv {

    public static final byte[] TAG_BYTES = ByteHelper.intToStrippedByteArray(0x9F33);

    private TagTerminalCapabilities(byte[] value) {
        super(TAG_BYTES, value);
    }

    /**
     * A terminal that reads keyed, swiped and chip data (E0), verifies by offline PIN, signature or none, without
     * online PIN (B8), and authenticates cards offline by SDA, DDA and CDA (C8).
     */
    public static TagTerminalCapabilities createForOfflineTransaction() {
        return new TagTerminalCapabilities(new byte[]{(byte) 0xE0, (byte) 0xB8, (byte) 0xC8});
    }

    @Override
    public String getDescription() {
        return "Terminal Capabilities";
    }
}
