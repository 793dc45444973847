/*
 * Turns the PIN entry device on or off. The two factories copy the P2 byte from the PED_ENABLE or
 * the PED_DISABLE message. buildCommand always starts from the PED_ENABLE message and overwrites
 * its P2 with the stored byte.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

public class PedEnableCommand extends BaseCommand {

    public static PedEnableCommand createEnable() {
        return new PedEnableCommand(IJackCommand.PED_ENABLE.getCommandMessage().getP2());
    }

    public static PedEnableCommand createDisable() {
        return new PedEnableCommand(IJackCommand.PED_DISABLE.getCommandMessage().getP2());
    }

    private final byte p2Value;

    private PedEnableCommand(byte p2value) {
        p2Value = p2value;
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.PED_ENABLE.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        message.setP2(p2Value);

        return message.getCommand();
    }
}
