/*
 * Wraps one string in a TerminalLocationTlv inside a command template and sends it with CLA 0xde,
 * INS 0xd2 and zero parameters.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.TerminalLocationTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;

public class SetTextCommand extends BaseCommand {

    private final String value;


    public SetTextCommand(String value)  {
        this.value = value;
    }

    @Override
    public ApduCommand buildCommand() {
        TerminalLocationTlv tag = TerminalLocationTlv.fromString(this.value);
        // This header matches IssuerScriptCommand's, so only the template contents tell the two
        // commands apart.
        return new ApduCommand((byte) 0xde, (byte) 0xd2, (byte) 0x00, (byte) 0x00, ((ConstructedTlv) new CommandTemplateTlv(tag)).serialize());
    }

}
