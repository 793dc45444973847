/*
 * Sends caller-supplied bytes as the payload of the first system authentication step message.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SystemAuthStep1Command extends BaseCommand {

    private final byte[] data;

    public SystemAuthStep1Command(final byte[] data) {
        // Keeps the caller's array without copying it, so edits made before buildCommand reach the
        // payload; getData returns a copy.
        this.data = data;
    }

    public byte[] getData() { return data.clone(); }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.SYSTEM_AUTH_STEP_1.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand(getData());
    }
}
