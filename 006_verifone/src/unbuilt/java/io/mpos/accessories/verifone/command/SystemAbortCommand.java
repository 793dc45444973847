/*
 * Builds the system abort message with no payload, using the base secure channel of zero.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SystemAbortCommand extends BaseCommand {

    @Override
    public byte[] buildCommand() {
        // A new library message is fetched on every call, so no state carries over from one build
        // to the next.
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.SYSTEM_ABORT.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand();
    }

}
