/*
 * Builds a callback reply that carries up to three tagged option bytes in a constructed TLV, and
 * each one is included only when its field is non-null. buildCommand writes the callback class
 * code, command code 0x01 and then the output of encodeParameters, in that order. The first and
 * second options encode their value as 0x01 or 0x00, so a false value is still sent rather than
 * omitted.
 */
package io.mpos.accessories.verifone.callback.request;

import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.protocol.CommandClass;
import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OptionsRequest extends BaseCommand {

    private final static byte[] firstFlagTag = new byte[]{(byte) 0xDF, (byte) 0x7C};
    private final static byte[] secondFlagTag = new byte[]{(byte) 0xDF, (byte) 0x7F};
    private final static byte[] thirdFlagTag = new byte[]{(byte) 0xDF, (byte) 0x6D};

    /**
     * Boxed Booleans let null mean "omit this option"; setting one to false still sends it as
     * 0x00.
     */
    private Boolean firstFlag;
    private Boolean secondFlag;
    private Boolean thirdFlag;

    public void setFirstFlag(Boolean firstFlag) {
        this.firstFlag = firstFlag;
    }

    /**
     * The encoder only checks whether thirdFlag is null, so passing false here still sends the
     * fixed byte.
     */
    public void setThirdFlag(Boolean thirdFlag) {
        this.thirdFlag = thirdFlag;
    }

    public CommandClass getCallbackType() {
        return CommandClass.CALLBACK;
    }

    public byte getCommandCode() {
        return 0x01;
    }

    public byte[] encodeParameters() {
        // Items are added in the order first, second, third, so the TLV keeps that order whatever
        // order the setters were called in.
        ConstructedTlv params = new ConstructedTlv(new byte[]{TagType.TLV.getCode()});
        if(this.firstFlag != null) {
            {
                PrimitiveTlv param = new PrimitiveTlv(firstFlagTag, new byte[]{(byte) (firstFlag ? 0x01 : 0x00)});
                params.addItem(param);
            }
        }
        if(this.secondFlag != null) {
            {
                PrimitiveTlv param = new PrimitiveTlv(secondFlagTag, new byte[]{(byte) (secondFlag ? 0x01 : 0x00)});
                params.addItem(param);
            }
        }
        if(this.thirdFlag != null) {
            {
                // the third option is sent as a fixed value whenever it is set
                PrimitiveTlv param = new PrimitiveTlv(thirdFlagTag, new byte[]{(byte) 0x01});
                params.addItem(param);
            }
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
