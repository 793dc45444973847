/*
 * Builds a device command with class byte 0xD0, instruction 0xE1 and second parameter 0x00, and no
 * data. The first parameter comes from the chosen Action: 0x00 for Archive, 0x01 for Remove.
 * buildCommand hands the work to the stored action, which creates the APDU.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.iso7816.ApduCommand;

public final class ArchiveRemoveCommand extends MiuraCommand {

    //------------------------------------------------------------------------------------------------------------------
    // Public types
    //------------------------------------------------------------------------------------------------------------------
    
    public enum Action {
        Archive((byte)0x00),
        Remove((byte)0x01);
        
        private final byte code; //NOSONAR
        
        Action(byte code) {
            this.code = code;
        }
        
        /**
         * Passes this constant's code as the first parameter byte; for Remove the header becomes
         * D0 E1 01 00.
         */
        final ApduCommand toCommand(ArchiveRemoveCommand command) {
            return MiuraCommand.createCommand((byte) 0xd0, (byte) 0xe1, code, (byte) 0x00);
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Construction
    //------------------------------------------------------------------------------------------------------------------

    public ArchiveRemoveCommand(Action action) {
        // The action is not checked for null here; buildCommand calls a method on it, so a null
        // action fails only when the command is built.
        this.action = action;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Private Attributes
    //------------------------------------------------------------------------------------------------------------------

    private final Action action; //NOSONAR

    //------------------------------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------------------------------
    
    @Override
    protected final ApduCommand buildCommand() {
        return action.toCommand(this);
    }
}
