/*
 * Sends the terminal identifier to the reader, wrapped as a terminal-identification tag inside an
 * MPI/VIPA command template. It uses the shared proprietary class byte and instruction 0xD2, with
 * P1 and P2 both zero.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class TerminalIdCommand extends BaseCommand {

	private final String terminalId;
	
	public TerminalIdCommand(String terminalId) {
		this.terminalId = terminalId;
	}

	@Override
	public final ApduCommand buildCommand() {
		
		final TagTerminalIdentification terminalId = TagTerminalIdentification.create(this.terminalId);
		
		return command(
		 AuthorizeTransactionCommand.PROPRIETARY_CLASS,
		 (byte)0xD2,
		 (byte)0x00,
		 (byte)0x00,
		 new TagMpiVipaTemplateCommand(new TlvObject[]{terminalId}).serialize());
	}
}
