/*
 * Builds an APDU with CLA 0x00 and INS 0xA4 whose data is the text encoded as Windows-1252. P1 is
 * inverted from the flag: 0x00 when flag is true, 0x01 when false.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class SelectAppCommand extends MiuraCommand {

	private final String text;
	private final boolean flag;
	
	public SelectAppCommand(String text, boolean flag) {
		this.text = text;
		this.flag = flag;
	}
	
	@Override
	protected ApduCommand buildCommand() {
		byte[] data = EnDecodeHelper.toWindowsCP1252(text);
		return apduWithData((byte) 0x00, (byte) 0xA4, (flag ? (byte) 0x00 : (byte) 0x01), (byte) 0x00, data);
	}
	
}
