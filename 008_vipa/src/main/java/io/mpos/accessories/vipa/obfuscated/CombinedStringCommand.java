/*
 * Joins two strings with a pipe and sends the result, ASCII-encoded, as the data of an APDU 00 AA
 * 02 00.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class CombinedStringCommand implements VipaCommand {

    private final String first;
    private final String second;

    public CombinedStringCommand(String first, String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final ApduCommand toApdu() {

        // String.format renders a null part as the text "null", so ("a", null) becomes "a|null".
        String joined = String.format("%s|%s", first, second);

        byte[] ascii = EnDecodeHelper.toAscii(joined);

        return new ApduCommand((byte) 0x00,
                (byte) 0xaa,
                (byte) 0x02,
                (byte) 0x00,
                ascii);
    }
}
