/*
 * Builds the APDU that passes the host's online result to the device, with CLA 0xDE and INS 0xD2.
 * A Decision item made from onlineFlag always goes first. It is followed by whichever of the
 * response code, the two issuer script templates and the issuer authentication data were supplied.
 * The constructor accepts null for any of those four, and null ones are simply left out of the
 * template.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tags.Decision;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.ArrayList;

public class IssuerScriptCommand extends MiuraCommand {

	private boolean onlineFlag;
	private TagAuthorisationResponseCode authorisationResponse;
	private TagIssuerScriptTemplate1 scriptTemplate1;
	private TagIssuerScriptTemplate2 scriptTemplate2;
	private TagIssuerAuthenticationData authenticationData;
	
	public IssuerScriptCommand(boolean onlineFlag, TagAuthorisationResponseCode authorisationResponse, TagIssuerScriptTemplate1 scriptTemplate1, TagIssuerScriptTemplate2 scriptTemplate2,
			TagIssuerAuthenticationData authenticationData) {
		this.onlineFlag = onlineFlag;
		this.authorisationResponse = authorisationResponse;
		this.scriptTemplate1 = scriptTemplate1;
		this.scriptTemplate2 = scriptTemplate2;
		this.authenticationData = authenticationData;
	}
	
	@Override
	public ApduCommand buildCommand() {
		// The list keeps insertion order, so the TLV items are serialized in the order the steps
		// below add them.
		ArrayList<TlvObject> list = new ArrayList<TlvObject>();
		
		// Decision
		list.add(new Decision(onlineFlag));
		
		// Authorization Response Code
		if (this.authorisationResponse != null) {
			list.add(this.authorisationResponse);
		}
		
		// Issuer Script Template 1
		if (this.scriptTemplate1 != null) {
			list.add(this.scriptTemplate1);
		}
		
		// Issuer Script Template 2
		if (this.scriptTemplate2 != null) {
			list.add(this.scriptTemplate2);
		}
		
		// Issuer Authentication Data
		if (this.authenticationData != null) {
			list.add(this.authenticationData);
		}
		
		// The list becomes an array so that all items go to the CommandTemplateTlv constructor at
		// once. With every optional item null, the template holds only the Decision.
		byte[] data = new CommandTemplateTlv(list.toArray(new TlvObject[list.size()])).serialize();
		
		return apduWithData((byte) 0xDE, (byte) 0xD2, (byte) 0x00, (byte) 0x00, data);
	}

}
