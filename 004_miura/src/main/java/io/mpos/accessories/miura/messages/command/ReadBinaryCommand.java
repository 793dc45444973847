/*
 * Builds a read-binary APDU (INS 0xB0) with Le set to the requested length. The constructor
 * rejects offsets above 8388607 and lengths outside 0 to 252 before buildCommand encodes them.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.specs.iso7816.ApduCommand;

public class ReadBinaryCommand extends MiuraCommand {

	private int offset;
	private int length;
	
	public ReadBinaryCommand(int offset, int length) {
		if (offset > 8388607) {
			throw new IllegalArgumentException("offset must be <= 8388607");
		} else if (length > 252) {
			throw new IllegalArgumentException("length must be <= 252");
		} else if (length < 0) {
			throw new IllegalArgumentException("length must be >= 0");
		}
		
		this.offset = offset;
		this.length = length;
	}
	
	@Override
	public ApduCommand buildCommand() {
		// Offsets below 32767 fit in P1 and P2 as a big-endian 16-bit value. For example, 300
		// gives P1 0x01 and P2 0x2C.
		if (offset < 32767) {
			return apduWithLe((byte) 0x00, (byte) 0xB0, (byte) ((offset >> 8) & 0xFF),
					(byte) (offset & 0xFF), (byte) length);
		} else {
			// Large offsets: high byte in P1 with bit 7 set, low byte sent as data
			byte P1 = (byte) ((offset >> 16) & 0xFF);
			// Example: offset 40000 (0x9C40) gives P1 0x80, P2 0x9C and the single data byte 0x40.
			P1 |= (byte) 0x80;
			byte P2 = (byte) ((offset >> 8) & 0xFF);
			byte offsetLow = (byte) (offset & 0xFF);
			
			return apduWithDataAndLe((byte) 0x00, (byte) 0xB0, P1, P2, new byte[] { offsetLow }, (byte) length);
		}
	}
	
}
