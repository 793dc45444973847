/*
 * Encodes text as Windows-1252 and sends it whole in an APDU with CLA 0x00 and INS 0xA4; P1 is
 * 0x00 when wrap is true and 0x01 otherwise.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class SendTextCommand extends BaseCommand {
    private final String text;
    private final boolean wrap;

    public SendTextCommand(final String text, final boolean wrap) {
        this.text = text;
        this.wrap = wrap;
    }

    @Override
    protected ApduCommand buildCommand() {
        byte[] data = EnDecodeHelper.toWindowsCP1252(text);

        return command((byte) 0x00, (byte) 0xA4, wrap ? (byte) 0x00 : (byte) 0x01, (byte) 0x00, data);

    }
}
