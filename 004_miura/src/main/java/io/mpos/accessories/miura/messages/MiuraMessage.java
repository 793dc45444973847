/*
 * Frames a payload as an IsoBlockFrame, always passing 0x01 as the first argument.
 */
package io.mpos.accessories.miura.messages;

import io.mpos.specs.iso7816.IsoBlockFrame;

public class MiuraMessage extends IsoBlockFrame {

	public MiuraMessage(byte blockNumber, byte[] data) {
		super((byte) 0x01, blockNumber, data);
	}
	
}
