/*
 * Builds a header-only APDU with CLA 0xD0, INS 0x02 and zero P1 and P2, carrying no data.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class MiuraGetConfigCommand extends MiuraCommand {

	@Override
	protected final ApduCommand buildCommand() {
		byte CLA = (byte) 0xD0;
		byte INS = (byte) 0x02;
		byte P1 = (byte) 0x00;
		byte P2 = (byte) 0x00;
		return createCommand(CLA, INS, P1, P2);
	}
	
}
