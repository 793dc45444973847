/*
 * Turns the PIN entry device on or off. Each factory copies the P2 byte from its own command's
 * message template. toBytes then puts that byte into a PED_ENABLE message, so the P2 value alone
 * decides between enable and disable.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

public class PedToggleCommand extends VerifoneCommand {

    private final byte p2Value;

    public static PedToggleCommand createEnable() {
        return new PedToggleCommand(IJackCommand.PED_ENABLE.getCommandMessage().getP2());
    }

    public static PedToggleCommand createDisable() {
        return new PedToggleCommand(IJackCommand.PED_DISABLE.getCommandMessage().getP2());
    }

    private PedToggleCommand(byte p2Value) {
        this.p2Value = p2Value;
    }

    @Override
    public byte[] toBytes() {
        // Both enable and disable go out as PED_ENABLE; only P2 differs
        IJackCommandMessage message = IJackCommand.PED_ENABLE.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        // Replaces the template's P2 with the value captured by the factory.
        message.setP2(p2Value);
        return message.getCommand();
    }
}
