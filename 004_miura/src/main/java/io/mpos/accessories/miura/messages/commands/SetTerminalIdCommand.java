/*
 * Wraps a terminal identification tag in a one-item template TLV and sends it with CLA 0xDE, INS
 * 0xD2 and P1/P2 zero, the same header TransactionResultCommand uses. The id is passed to
 * TagTerminalIdentification.create only at build time, not in the constructor.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class SetTerminalIdCommand extends BaseCommand {
    private final String terminalId;

    public SetTerminalIdCommand(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    public ApduCommand buildCommand() {


        TagTerminalIdentification tagTerminalIdentification = TagTerminalIdentification.create(terminalId);

        ConstructedTlv tlv = new TagMpiVipaTemplateCommand(new TlvObject[]{tagTerminalIdentification});
        return command((byte) 0xde, (byte) 0xD2, (byte) 0x00, (byte) 0x00, tlv.serialize());
    }
}
