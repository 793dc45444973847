/*
 * Builds a callback reply that always carries one yes/no flag as a single tagged byte inside a
 * constructed TLV. buildCommand puts the callback class code and command code 0x01 in front of
 * that TLV. The flag defaults to false, which encodes as 0x00, until setFlag is called.
 */
package io.mpos.accessories.verifone.callback.request;

import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.protocol.CommandClass;
import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ConfirmationRequest extends BaseCommand {

    private final static byte[] flagTag = new byte[]{(byte) 0xDF, (byte) 0x7F};

    private boolean flag;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }


    public CommandClass getCallbackType() {
        return CommandClass.CALLBACK;
    }

    public byte getCommandCode() {
        return 0x01;
    }

    public byte[] encodeParameters() {
        ConstructedTlv params = new ConstructedTlv(new byte[]{TagType.TLV.getCode()});
        {
            // Unlike the optional parameters in the other requests, this flag is always included:
            // true gives 0x01 and false gives 0x00.
            PrimitiveTlv param = new PrimitiveTlv(flagTag, new byte[]{(byte)(flag ? 0x01 : 0x00)});
            params.addItem(param);
        }

        return params.serialize();
    }

    @Override
    public byte[] buildCommand() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(getCallbackType().getCode());
            baos.write(getCommandCode());
            baos.write(encodeParameters());
            return baos.toByteArray();
        }
        catch(IOException e) {
            // An IOException yields an empty array instead of an exception, so a zero-length
            // result signals failure.
            return new byte[]{};
        }
    }
}
