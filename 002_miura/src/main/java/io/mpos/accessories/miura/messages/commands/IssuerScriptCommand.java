/*
 * Assembles a command-template TLV from a decision flag plus up to four optional issuer tags and
 * sends it in one APDU with CLA 0xde and INS 0xd2. The optional tags arrive already built, so this
 * class only orders and wraps them.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.DecisionTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.ArrayList;

public class IssuerScriptCommand extends BaseCommand {

    private boolean flag;
    private TagAuthorisationResponseCode authResponseCode;
    private TagIssuerScriptTemplate1 scriptTemplate1;
    private TagIssuerScriptTemplate2 scriptTemplate2;
    /**
     * Any of the four tag fields may be null, and a null field is simply left out of the template.
     */
    private TagIssuerAuthenticationData issuerAuthData;


    public IssuerScriptCommand(boolean flag, TagAuthorisationResponseCode authResponseCode, TagIssuerScriptTemplate1 scriptTemplate1, TagIssuerScriptTemplate2 scriptTemplate2, TagIssuerAuthenticationData issuerAuthData)  {
        this.flag = flag;
        this.authResponseCode = authResponseCode;
        this.scriptTemplate1 = scriptTemplate1;
        this.scriptTemplate2 = scriptTemplate2;
        this.issuerAuthData = issuerAuthData;
    }

    @Override
    public ApduCommand buildCommand() {

        ArrayList<TlvObject> tlvList = new ArrayList<>();

        // The decision TLV is always present and always first, whatever the optional fields hold.
        tlvList.add(new DecisionTlv(flag));

        // Optional tags follow in a fixed order. For example, with only authResponseCode and
        // issuerAuthData set, the template holds the decision, then the response code, then the
        // authentication data.
        if (this.authResponseCode != null) {
            tlvList.add(this.authResponseCode);
        }
        if (this.scriptTemplate1 != null) {
            tlvList.add(this.scriptTemplate1);
        }
        if (this.scriptTemplate2 != null) {
            tlvList.add(this.scriptTemplate2);
        }
        if (this.issuerAuthData != null) {
            tlvList.add(this.issuerAuthData);
        }


        ConstructedTlv constructedTlv = new CommandTemplateTlv(tlvList.toArray(new TlvObject[tlvList.size()]));

        return new ApduCommand((byte) 0xde, (byte) 0xd2, (byte) 0x00, (byte) 0x00, constructedTlv.serialize());
    }
}
