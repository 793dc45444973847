/*
 * Asks the device for configuration data with the SYSTEM_GET_CONFIG iJack message. The request
 * body is a fixed byte list wrapped in one primitive TLV tagged with the TagType.COL code.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.specs.bertlv.PrimitiveTlv;

public class GetConfigCommand extends BaseCommand {

    public byte[] getConfigData() {
        final byte[] payload = new byte[] {
                (byte)0xC0,
                (byte)0x14,
                (byte)0xC1,
                (byte)0x0C,
                (byte)0xC3,
                (byte)0x24,
                (byte)0xC2,
                (byte)0x24,
        };
        // The fixed payload is the whole value of a single primitive TLV, so every call returns
        // the same bytes.
        return new PrimitiveTlv(new byte[]{TagType.COL.getCode()}, payload).serialize();
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.SYSTEM_GET_CONFIG.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(getConfigData());
    }
}
