/*
 * Sends a decision back inside one template TLV in an APDU with CLA 0xDE, INS 0xD2 and P1/P2 zero.
 * The decision item always comes first. The four optional EMV items follow in a fixed order, and
 * any that are null are left out.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.bertlv.ConstructedTlv;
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

public final class TransactionResultCommand extends BaseCommand {
    private boolean decision;
    private TagAuthorisationResponseCode authResponse;
    private TagIssuerScriptTemplate1 script1;
    private TagIssuerScriptTemplate2 script2;
    private TagIssuerAuthenticationData authData;

    public TransactionResultCommand(boolean decision, TagAuthorisationResponseCode authResponse, TagIssuerScriptTemplate1 script1, TagIssuerScriptTemplate2 script2, TagIssuerAuthenticationData authData) {
        this.decision = decision;
        this.authResponse = authResponse;
        this.script1 = script1;
        this.script2 = script2;
        this.authData = authData;
    }


    @Override
    public ApduCommand buildCommand() {

        // Example: decision true with only authResponse and authData set yields [decision,
        // authResponse, authData]. With all four null, the template holds the decision alone.
        final List<TlvObject> tlvObjectList = new ArrayList<TlvObject>();
        tlvObjectList.add(new TagMpiVipaDecision(this.decision));
        if (this.authResponse != null) {
            tlvObjectList.add(this.authResponse);
        }

        if (this.script1 != null) {
            tlvObjectList.add(this.script1);
        }

        if (this.script2 != null) {
            tlvObjectList.add(this.script2);
        }

        if (this.authData != null) {
            tlvObjectList.add(this.authData);
        }

        // The list is turned into an array because the template constructor takes a TlvObject
        // array.
        TlvObject[] items = tlvObjectList.toArray(new TlvObject[tlvObjectList.size()]);

        ConstructedTlv tlv = new TagMpiVipaTemplateCommand(items);
        return command((byte) 0xde, (byte) 0xD2, (byte) 0x00, (byte) 0x00, tlv.serialize());
    }
}
