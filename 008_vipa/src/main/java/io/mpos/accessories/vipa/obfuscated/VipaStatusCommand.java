/*
 * Builds a header-only APDU with fixed bytes and no data. equals treats every instance as equal
 * and hashCode returns a constant 0 to match, so any two status commands compare and hash as the
 * same value.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * Status command sent to the terminal.
 */
public final class VipaStatusCommand implements VipaCommand {
    
    /**
     * Creates status command.
     */
    public VipaStatusCommand() {
    }

    public ApduCommand toApdu() {
        return new ApduCommand((byte) 0xC0, (byte) 0xC0,
                               (byte) 0x00, (byte) 0x00);
    }

    @Override
    public boolean equals(Object obj) {
         return obj instanceof VipaStatusCommand;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
