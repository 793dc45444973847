/*
 * Stateless reset command with a fixed APDU; all instances are equal, so the constant hash code
 * agrees with equals.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ResetCommand implements VipaCommand {
    @Override
    public ApduCommand toApdu() {
        return new ApduCommand((byte) 0xD0, (byte) 0xFF, (byte) 0x00, (byte) 0x00);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResetCommand;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
