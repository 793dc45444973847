/*
 * Builds an APDU with CLA 0xDE, INS 0xD2 and zero P1 and P2. Its data is a CommandTemplateTlv
 * holding one TerminalLocation item, made from the language string by TerminalLocation.fromString.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tags.TerminalLocation;
import io.mpos.specs.iso7816.ApduCommand;

public class SetLanguageCommand extends MiuraCommand {

	private final String language;
	
	public SetLanguageCommand(String language) {
		this.language = language;
	}
	
	@Override
	public ApduCommand buildCommand() {
		TerminalLocation locationObject = TerminalLocation.fromString(this.language);
		byte[] data = new CommandTemplateTlv(locationObject).serialize();

		return apduWithData((byte) 0xDE, (byte) 0xD2, (byte) 0x00, (byte) 0x00, data);
	}

}
