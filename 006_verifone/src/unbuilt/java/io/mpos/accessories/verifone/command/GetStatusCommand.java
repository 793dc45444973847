/*
 * Asks the device for its status with the SYSTEM_GET_STATUS iJack message, sending a fixed byte
 * list wrapped in one primitive TLV tagged with the TagType.COL code.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.specs.bertlv.PrimitiveTlv;

public class GetStatusCommand extends BaseCommand {

    public byte[] getStatusData() {
        final byte[] payload = new byte[] {
                (byte)0xD2,
                (byte)0x09,
                (byte)0xD4,
                (byte)0x02,
        };
        // Rebuilt on each call, so every request carries the same fixed payload.
        return new PrimitiveTlv(new byte[]{TagType.COL.getCode()}, payload).serialize();
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage message = IJackCommand.SYSTEM_GET_STATUS.getCommandMessage();
        message.setSecureChannel(getSecureChannel());
        return message.getCommand(getStatusData());
    }
}
