/*
 * Builds a header-only APDU with CLA 0xD0 and INS 0x60. The constructor's mode byte is passed
 * through unchanged as P1 with no range check, and P2 is zero.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

/**
 * An APDU command in MIURA format.
 */
public final class MiuraSetModeCommand extends MiuraCommand {
	
	private final byte mode;
	
	public MiuraSetModeCommand(byte mode) {
		this.mode = mode;
	}
	
    @Override
    protected final ApduCommand buildCommand() {
        byte CLA = (byte) 0xD0;
        byte INS = (byte) 0x60;
		byte P1 = mode;
        byte P2 = (byte) 0x00;
        return createCommand(CLA, INS, P1, P2);
    }
}
