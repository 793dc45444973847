/*
 * Builds a data-less APDU with CLA 0xEE, INS 0xE1 and zero P1 and P2.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.specs.iso7816.ApduCommand;

public class ClearStateCommand extends MiuraCommand {

	@Override
	protected ApduCommand buildCommand() {
		return apdu((byte) 0xEE, (byte) 0xE1, (byte) 0x00, (byte) 0x00);
	}

}
