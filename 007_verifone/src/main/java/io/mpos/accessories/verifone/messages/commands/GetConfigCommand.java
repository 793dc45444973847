/*
 * Builds the request for the device configuration: a fixed content sequence is wrapped in one
 * primitive TLV tagged with the COL data-object type, then sent as the SYSTEM_GET_CONFIG payload
 * with the command's secure-channel setting.
 */
package io.mpos.accessories.verifone.messages.commands;

import com.verifone.vmf.ijack.IJackCommand;
import com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.specs.bertlv.PrimitiveTlv;

public class GetConfigCommand extends VerifoneCommand {

    /**
     * The content is constant, so every call returns the same serialized TLV.
     */
    public byte[] buildConfigTlv() {
        byte[] content = new byte[] { (byte) 0xC0, 0x14, (byte) 0xC1, 0x0C, (byte) 0xC3, 0x24, (byte) 0xC2, 0x24 };
        return new PrimitiveTlv(new byte[]{DataObjectType.COL.getValue()}, content).serialize();
    }

    @Override
    public byte[] toBytes() {
        IJackCommandMessage message = IJackCommand.SYSTEM_GET_CONFIG.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(buildConfigTlv());
    }
}
