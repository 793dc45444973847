/*
 * Base of the MIURA command builders. Each subclass supplies its APDU in buildCommand, and
 * toPacket serializes that APDU and wraps the bytes in a MiuraIsoPacket with a leading byte of
 * 0x00.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.messages.MiuraIsoPacket;
import io.mpos.specs.iso7816.ApduCommand;

public abstract class MiuraCommand {
	
	public final MiuraIsoPacket toPacket() {
		ApduCommand command = buildCommand();
		return new MiuraIsoPacket((byte) 0x00, command.serialize());
	}
	
	protected abstract ApduCommand buildCommand();
	
	
	/**
	 * Header-only form, for commands that carry no data.
	 */
	protected static ApduCommand createCommand(byte cla, byte ins, byte p1, byte p2) {
		return new ApduCommand(cla, ins, p1, p2);
	}
	
	protected static ApduCommand createCommand(byte cla, byte ins, byte p1, byte p2, byte[] data) {
		return new ApduCommand(cla, ins, p1, p2, data);
	}
	
}
