package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * Command to be sent to Vipa accessory.
 */
public interface VipaCommand {
    /**
     * Converts command to APDU format.
     * 
     * @return APDU command
     */
    ApduCommand toApdu();
}
