/*
 * Builds a display-text APDU (CLA 0xD2, INS 0x01) whose data is the given lines, each followed by
 * a carriage return. The text is encoded as Windows-1252, or as UTF-8 if setUtf8(true) was called
 * before building.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.helper.EnDecodeHelper;
import io.mpos.specs.iso7816.ApduCommand;

public final class MiuraDisplayTextCommand extends MiuraCommand {
	
	private final String[] lines;
	
	private final boolean threeLines;
	
	private boolean utf8;
	
	public MiuraDisplayTextCommand(String[] lines, boolean threeLines) {
		this.lines = lines;
		this.threeLines = threeLines;
	}

	public final void setUtf8(boolean utf8) {
		this.utf8 = utf8;
	}
	
	@Override
	protected final ApduCommand buildCommand() {
		int maxLines = threeLines ? 3 : 4;
		StringBuilder sb = new StringBuilder();
		// The cap is three lines when threeLines is set and four otherwise; lines past the cap are
		// dropped and each kept line is cut to 21 characters. For example, lines Hello and World
		// become Hello, CR, World, CR.
		for (int ii = 0; ii < lines.length && ii < maxLines; ii++) {
			String line = lines[ii];
			if (line.length() > 21) {
				line = line.substring(0, 21);
			}
			sb.append(line).append('\r');
		}
		String lineString = sb.toString();

		byte[] data = EnDecodeHelper.toWindowsCP1252(lineString);

		if (utf8) {
			data = EnDecodeHelper.toUtf8(lineString);
		}

		byte CLA = (byte) 0xD2;
		byte INS = (byte) 0x01;
		byte P1 = threeLines ? (byte) 0x01 : (byte) 0x00;
		// The header follows the choices above: P1 is 0x01 exactly when three lines were allowed,
		// and P2 is 0x80 exactly when the data is UTF-8.
		byte P2 = utf8 ? (byte) 0x80 : (byte) 0x00;

		return createCommand(CLA, INS, P1, P2, data);
	}
}
