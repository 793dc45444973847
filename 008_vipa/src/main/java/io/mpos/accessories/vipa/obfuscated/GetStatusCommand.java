/*
 * Builds the fixed header-only APDU C0 01 00 00. The command holds no state, so every instance
 * yields the same bytes.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class GetStatusCommand implements VipaCommand {

    public GetStatusCommand() {
    }

    @Override
    public final ApduCommand toApdu() {
        // c0 01 00 00
        return new ApduCommand((byte) 0xc0,
                               (byte) 0x01, (byte) 0x00,
                               (byte) 0x00);
    }
}
