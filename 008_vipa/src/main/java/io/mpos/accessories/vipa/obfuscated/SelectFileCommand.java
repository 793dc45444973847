/*
 * Builds a select APDU 00 A4 04 00 whose data is the given string encoded as ASCII, so the name is
 * sent as its character bytes.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class SelectFileCommand implements VipaCommand {

    private String data;

    public SelectFileCommand(String data){
        this.data = data;
    }

    @Override
    public final ApduCommand toApdu() {
        return new ApduCommand((byte) 0x00,
                (byte) 0xa4,
                (byte) 0x04,
                (byte) 0x00,
                EnDecodeHelper.toAscii(data));
    }
}
