/*
 * Sends the host's authorization result back to the reader. The decision element always comes
 * first, followed by whichever of the response code, the two issuer script templates and the
 * issuer authentication data are non-null, in that order. All of them go into one MPI/VIPA command
 * template. It uses the shared proprietary class byte and instruction 0xD2, the same instruction
 * TerminalIdCommand uses, with P1 and P2 both zero.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaDecision;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.ArrayList;
import java.util.List;

public final class IssuerScriptCommand extends MiuraCommand {

	private boolean decision;
	private TagAuthorisationResponseCode responseCode;
	private TagIssuerScriptTemplate1 scriptTemplate1;
	private TagIssuerScriptTemplate2 scriptTemplate2;
	private TagIssuerAuthenticationData authenticationData;
	
	public IssuerScriptCommand(boolean decision,
							   TagAuthorisationResponseCode responseCode,
							   TagIssuerScriptTemplate1 scriptTemplate1,
							   TagIssuerScriptTemplate2 scriptTemplate2,
							   TagIssuerAuthenticationData authenticationData) {
		
		this.decision = decision;
		this.responseCode = responseCode;
		this.scriptTemplate1 = scriptTemplate1;
		this.scriptTemplate2 = scriptTemplate2;
		this.authenticationData = authenticationData;
	}
	
	@Override
	public final ApduCommand toApdu() {
		
		List<TlvObject> elements = new ArrayList<>();
		// The decision is added unconditionally, so the template is never empty, even when every
		// optional argument is null.
		elements.add(new TagMpiVipaDecision(this.decision));
		
		if (this.responseCode != null) {
			elements.add(this.responseCode);
		}
		
		if (this.scriptTemplate1 != null) {
			elements.add(this.scriptTemplate1);
		}
		
		if (this.scriptTemplate2 != null) {
			elements.add(this.scriptTemplate2);
		}
		
		if (this.authenticationData != null) {
			elements.add(this.authenticationData);
		}

		return buildApdu(
		 AuthorizeTransactionCommand.PROPRIETARY_CLASS,
		 (byte)0xD2,
		 (byte)0x00,
		 (byte)0x00,
		 new TagMpiVipaTemplateCommand(elements.toArray(new TlvObject[elements.size()])).serialize());
	}
}
