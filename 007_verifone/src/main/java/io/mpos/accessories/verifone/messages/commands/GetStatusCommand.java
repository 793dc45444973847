/*
 * Builds the device status request: a constant content sequence is wrapped in a primitive TLV
 * tagged with the COL data-object type and sent as the SYSTEM_GET_STATUS payload with the
 * command's secure-channel setting.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.specs.bertlv.PrimitiveTlv;

public class GetStatusCommand extends VerifoneCommand {

    public byte[] buildStatusTlv() {
        byte[] content = new byte[] { (byte) 0xD2, 0x09, (byte) 0xD4, 0x02 };
        return new PrimitiveTlv(new byte[]{DataObjectType.COL.getValue()}, content).serialize();
    }

    @Override
    public byte[] toBytes() {
        IJackCommandMessage message = IJackCommand.SYSTEM_GET_STATUS.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(buildStatusTlv());
    }
}
