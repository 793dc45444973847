/*
 * Wraps a string as the ASCII-encoded data of an APDU 00 C0 00 80; the text is encoded again each
 * time toApdu is called.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class AsciiDataCommand implements VipaCommand {

    private String text;

    public AsciiDataCommand(String text){
        this.text = text;
    }

    @Override
    public final ApduCommand toApdu() {
        byte[] data = EnDecodeHelper.toAscii(text);
        return new ApduCommand((byte) 0x00,
                (byte) 0xc0,
                (byte) 0x00,
                (byte) 0x80,
                data);
    }
}
