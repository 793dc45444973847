/*
 * Builds the print APDU, with CLA 0xD2 and INS 0x01. The lines are joined into one string encoded
 * as Windows-1252. P1 is 0x01 in short-lines mode and P2 is 0x01 when feed is set.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public class PrintCommand extends MiuraCommand {

	private final String[] lines;
	private final boolean shortLines;
	private final boolean feed;
	
	public PrintCommand(String[] lines, boolean shortLines, boolean feed) {
		this.lines = lines;
		this.shortLines = shortLines;
		this.feed = feed;
	}
	
	@Override
	protected ApduCommand buildCommand() {
		// Short mode keeps at most three lines and normal mode four; extra lines are dropped. For
		// example, five lines in short mode send only the first three, at most 66 characters.
		int numLines = shortLines ? 3 : 4;
		
		// Each line is cut to 21 characters and terminated with a carriage return
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length && i < numLines; i++) {
			String line = lines[i];
			if (line.length() > 21) {
				line = line.substring(0, 21);
			}
			sb.append(line).append('\r');
		}
		
		byte[] data = EnDecodeHelper.toWindowsCP1252(sb.toString());
		
		return apduWithData((byte) 0xD2, (byte) 0x01, (shortLines ? (byte) 0x01 : (byte) 0x00), (feed ? (byte) 0x01 : (byte) 0x00), data);
	}

}
