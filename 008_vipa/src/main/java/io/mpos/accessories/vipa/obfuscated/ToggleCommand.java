/*
 * Builds the header-only APDU D2 01 01 P2, with P2 taken from a flag that starts true and has no
 * setter. As a result every instance sends D2 01 01 01, and all instances are equal with hash code
 * 1.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ToggleCommand implements VipaCommand {

    private boolean enabled = true;

    public ToggleCommand() {
    }

    @Override
    public final ApduCommand toApdu() {
        // d2 01 01
        return new ApduCommand((byte) 0xd2,
                               (byte) 0x01,
                               (byte) 0x01,
                               enabled? (byte) 0x01 : (byte) 0x00);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ToggleCommand that = (ToggleCommand) o;

        return enabled == that.enabled;
    }

    @Override
    public final int hashCode() {
        return enabled ? 1 : 0;
    }
}
