/*
 * Builds a data-less APDU with CLA 0xD0 and INS 0x60 that carries the given byte unchanged as P1.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.specs.iso7816.ApduCommand;

public class SetModeCommand extends MiuraCommand {

	private final byte value;
	
	public SetModeCommand(byte value) {
		this.value = value;
	}
	
	@Override
	protected ApduCommand buildCommand() {
		return apdu((byte) 0xD0, (byte) 0x60, value, (byte) 0x00);
	}

}
