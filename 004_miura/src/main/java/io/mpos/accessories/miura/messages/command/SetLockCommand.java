/*
 * Builds a data-less APDU with CLA 0xD0 and INS 0x61. P1 is 0x01 when locked, else 0x00.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.specs.iso7816.ApduCommand;

public class SetLockCommand extends MiuraCommand {

	private final boolean locked;
	
	public SetLockCommand(boolean locked) {
		this.locked = locked;
	}
	
	@Override
	protected ApduCommand buildCommand() {
		return apdu((byte) 0xD0, (byte) 0x61, (locked ? (byte) 0x01 : (byte) 0x00), (byte) 0x00);
	}

}
