/*
 * Builds the header-only APDU D0 05 P1 02, where P1 is the inverse of the flag: enabled gives 0
 * and disabled gives 1.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class BooleanSwitchCommand implements VipaCommand {

    private final boolean enabled;

    public BooleanSwitchCommand(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final ApduCommand toApdu() {
        // d0 05 00 02
        return new ApduCommand((byte) 0xd0,
                               (byte) 0x05, (byte) (enabled? 0 : 1),
                               (byte) 0x02);
    }

}
