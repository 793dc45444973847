/*
 * Builds the system turn-off message with no payload, using the base secure channel of zero.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class SystemTurnOffCommand extends BaseCommand {

    @Override
    public byte[] buildCommand() {
        // A new library message is fetched on every call, so repeated builds are independent of
        // each other.
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.SYSTEM_TURN_OFF.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand();
    }

}
