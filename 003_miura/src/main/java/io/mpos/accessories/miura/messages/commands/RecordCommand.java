/*
 * Wraps a RecordOperation as a command: buildCommand hands this command to the operation, which
 * builds and returns the APDU.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class RecordCommand extends BaseCommand {

    private final RecordOperation operation;

    public RecordCommand(RecordOperation operation) {
        this.operation = operation;
    }

    @Override
    protected final ApduCommand buildCommand() {
        return this.operation.build(this);
    }

}
