/*
 * Builds an ISO 7816 APDU whose third byte encodes an on/off flag fixed at construction.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.iso7816.ApduCommand;

public final class ToggleCommand extends BaseCommand {

    private final boolean enabled;

    public ToggleCommand(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    protected final ApduCommand buildCommand() {
        // Only this byte depends on the flag.
        return command((byte) 0xD0, (byte) 0x61, enabled ? (byte) 0x01 : (byte) 0x00, (byte) 0x00);
    }
}
