/*
 * Wraps the IJack EMV_ENABLE or EMV_DISABLE message and sends it with no payload. Which one is
 * used is fixed when the factory builds the object.
 */
package io.mpos.accessories.verifone.messages.commands;

public class EmvEnableDisableCommand extends VerifoneCommand {

    /**
     * This one message object is kept for the life of the command, so every toBytes call sets the
     * secure channel on it before building the bytes.
     */
    private final com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage commandMessage;

    public static EmvEnableDisableCommand createEnable(){
        return new EmvEnableDisableCommand(true);
    }

    public static EmvEnableDisableCommand createDisable(){
        return new EmvEnableDisableCommand(false);
    }

    private EmvEnableDisableCommand(boolean enable) {
        if (enable) {
            this.commandMessage = com.verifone.vmf.ijack.IJackCommand.EMV_ENABLE.getCommandMessage();
        } else {
            this.commandMessage = com.verifone.vmf.ijack.IJackCommand.EMV_DISABLE.getCommandMessage();
        }
    }

    @Override
    public byte[] toBytes() {
        commandMessage.setSecureChannel(getSecureChannel());
        return commandMessage.getCommand();
    }

}
