/*
 * Sends caller-supplied bytes as the payload of the second system authentication step message.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SystemAuthStep2Command extends BaseCommand {

    private final byte[] data;

    public SystemAuthStep2Command(final byte[] data) {
        // Keeps the caller's array without copying it, so edits made before buildCommand reach the
        // payload; getData returns a copy.
        this.data = data;
    }

    public byte[] getData() { return this.data.clone(); }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.SYSTEM_AUTH_STEP_2.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand(getData());
    }
}
