/*
 * Encodes an array of text lines into the data of an APDU D2 01 00 01. Each line becomes a TAB,
 * then its UTF-8 bytes, then a CR. Two commands are equal when their line arrays are element-wise
 * equal, and hashCode follows the same rule.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class DisplayLinesCommand implements VipaCommand {

    private String[] texts;

    public DisplayLinesCommand(String[] texts) {
        this.texts = texts;
    }

    @Override
    public final ApduCommand toApdu() {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // A null or empty line still takes a slot and is written as TAB CR CR, so {"A", ""}
            // yields 09 41 0D 09 0D 0D. A null array throws here.
            for (String text: texts) {
                // ascii TAB
                data.write(0x09);
                if (text != null && text.length() > 0) {
                    data.write(EnDecodeHelper.toUtf8(text));
                } else {
                    // ascii CR
                    data.write(0x0d);
                }
                data.write(0x0d);
            }
            return new ApduCommand((byte) 0xd2, (byte) 0x01, (byte) 0x00, (byte) 0x01, data.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException("Couldn't create display text data bytes.", e);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DisplayLinesCommand that = (DisplayLinesCommand) o;

        return Arrays.equals(texts, that.texts);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(texts);
    }
}
