/*
 * Builds the header-only APDU D0 00 P1 P2 from one flag: enabled gives P1 1 and P2 2, and disabled
 * gives P1 0 and P2 1.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ConfigureCommand implements VipaCommand {

    private final boolean enabled;

    public ConfigureCommand(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final ApduCommand toApdu() {
        return new ApduCommand((byte) 0xd0,
                               (byte) 0x00, (byte) (this.enabled ? 1 : 0),
                               (byte) (this.enabled ? 2 : 1));
    }

}
