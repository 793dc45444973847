/*
 * Lists the record operations; each constant's code is the only byte that differs between the
 * APDUs built for archiving and for removing.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public enum RecordOperation {

    Archive ((byte)0x00),
    Remove((byte)0x01);

    private final byte code;

    RecordOperation(byte code) {
        this.code = code;
    }


    final ApduCommand build(BaseCommand command) {
        return new ApduCommand(
                (byte)0xD0,
                (byte)0xE1,
                this.code,
                (byte)0);
    }

}
