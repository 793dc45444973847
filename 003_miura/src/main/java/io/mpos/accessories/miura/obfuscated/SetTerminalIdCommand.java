/*
 * Builds a device command that carries a terminal identification tag inside the template TLV also
 * used by AuthorizationCommand, with header bytes 0xDE, 0xD2, 0x00, 0x00. The id is stored at
 * construction and turned into a TLV only when buildCommand runs.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagTerminalIdentification;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class SetTerminalIdCommand extends MiuraCommand {
    
    //------------------------------------------------------------------------------------------------------------------
    // Command construction
    //------------------------------------------------------------------------------------------------------------------
    
    public SetTerminalIdCommand(String terminalId) {
        // The id is not checked here; a null or malformed id reaches
        // TagTerminalIdentification.create only when the command is built.
        this.terminalId = terminalId;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Private attributes
    //------------------------------------------------------------------------------------------------------------------
    
    private final String terminalId;
    
    //------------------------------------------------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public final ApduCommand buildCommand() {
        TagTerminalIdentification tagTerminalId = TagTerminalIdentification.create(terminalId);
        TagMpiVipaTemplateCommand templateCommand = new TagMpiVipaTemplateCommand(new TlvObject[]{tagTerminalId});
        // The serialized template, holding the single terminal id item, becomes the command data.
        return createCommand((byte) 0xde, (byte) 0xd2, (byte) 0x00, (byte) 0x00, templateCommand.serialize());
    }

}
