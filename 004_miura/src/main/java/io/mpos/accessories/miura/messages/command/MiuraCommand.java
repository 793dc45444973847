/*
 * Base of every device command. Subclasses implement buildCommand to produce an ApduCommand.
 * toMessage serializes that APDU and wraps it in a MiuraMessage with block number 0x00. Each apdu
 * helper forwards to the matching ApduCommand constructor, so a subclass picks one by whether it
 * sends data, an Le byte, or both.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.accessories.miura.messages.MiuraMessage;
import io.mpos.specs.iso7816.ApduCommand;

public abstract class MiuraCommand {

	private static final byte BLOCK_NUMBER_APPLICATION_CMD = 0x00;
	
	public MiuraMessage toMessage() {
		ApduCommand command = buildCommand();
		return new MiuraMessage(BLOCK_NUMBER_APPLICATION_CMD, command.serialize());
	}
	
	protected abstract ApduCommand buildCommand();
	
	protected ApduCommand apdu(byte cla, byte ins, byte p1, byte p2) {
		return new ApduCommand(cla, ins, p1, p2);
	}
	
	protected ApduCommand apduWithData(byte cla, byte ins, byte p1, byte p2, byte[] data) {
		return new ApduCommand(cla, ins, p1, p2, data);
	}
	
	protected ApduCommand apduWithLe(byte cla, byte ins, byte p1, byte p2, byte Le) {
		return new ApduCommand(cla, ins, p1, p2, Le);
	}
	
	protected ApduCommand apduWithDataAndLe(byte cla, byte ins, byte p1, byte p2, byte[] data, byte Le) {
		return new ApduCommand(cla, ins, p1, p2, data, Le);
	}
	
}
