/*
 * Builds an APDU with CLA 0x00 and INS 0xA4 whose data is the given string encoded with
 * EnDecodeHelper.toWindowsCP1252.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class SelectFileCommand extends BaseCommand {
    
    private final String data;
    private final boolean firstOccurrence;

    public SelectFileCommand(String data, boolean firstOccurrence) {
        this.data = data;
        this.firstOccurrence = firstOccurrence;
    }

    @Override
    protected ApduCommand buildCommand() {
        byte[] lineData;

        lineData = EnDecodeHelper.toWindowsCP1252(this.data);

        // firstOccurrence true gives P1 0x00 and false gives 0x01, while P2 is always 0x00.
        byte secondParamValue = this.firstOccurrence ? (byte) 0x00 : (byte) 0x01;
        return new ApduCommand((byte) 0x00, (byte) 0xA4, secondParamValue, (byte) 0x00, lineData);
    }
}
