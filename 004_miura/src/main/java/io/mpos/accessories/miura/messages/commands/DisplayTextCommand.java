/*
 * Builds a text APDU with CLA 0xD2 and INS 0x01. It takes up to three lines in wide font or four
 * otherwise, cuts each to 21 characters and ends it with a carriage return. When utf8 is set,
 * UTF-8 bytes replace the CP1252 ones and P2 becomes 0x80.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class DisplayTextCommand extends BaseCommand {
    private final String[] lines;
    private final boolean wideFont;
    private boolean utf8;

    public DisplayTextCommand(final String[] lines, final boolean wideFont) {
        this.lines = lines;
        this.wideFont = wideFont;
    }

    /**
     * Takes effect only if called before toFrame, because buildCommand reads the flag at build
     * time.
     */
    public void setUtf8(boolean value) {
        this.utf8 = value;
    }

    @Override
    protected ApduCommand buildCommand() {
        final int maxLines;
        if (wideFont) {
            maxLines = 3;
        } else {
            maxLines = 4;
        }
        final StringBuilder textBuilder = new StringBuilder();

        // Example: wide font with lines "Total" and 25 x's gives "Total\r" followed by 21 x's and
        // "\r". Lines past maxLines are dropped, and a null line throws NullPointerException.
        for (int i = 0; i < lines.length && i < maxLines; i++) {
            String currentLine = lines[i];
            if (currentLine.length() > 21) {
                currentLine = currentLine.substring(0, 21);
            }
            textBuilder.append(currentLine);
            textBuilder.append('\r');
        }
        String text = textBuilder.toString();
        byte[] data = EnDecodeHelper.toWindowsCP1252(text);

        if (utf8) {
            data = EnDecodeHelper.toUtf8(text);
        }

        return command((byte) 0xD2, (byte) 0x01, (byte) (wideFont ? 0x01 : 0x00), (byte) (utf8 ? 0x80 : 0x00), data);
    }
}
