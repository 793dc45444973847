/*
 * Builds the turn-on message. Its payload starts with a mode byte chosen from the two stored
 * parameters and may append those parameters as stripped byte arrays. createDefault is the only
 * way to build one, and it sets both parameters to -1, so the payload is the single byte 0x00.
 */
package io.mpos.accessories.verifone.messages.commands;

import io.mpos.shared.helper.Log;

import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PowerOnCommand extends VerifoneCommand{

    private int firstParam;
    private int secondParam;

    private PowerOnCommand(int firstParam, int secondParam) {
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }

    public static PowerOnCommand createDefault(){
        return new PowerOnCommand(-1, -1);
    }

    @Override
    public byte[] toBytes() {
        com.verifone.vmf.ijack.IJackCommand.IJackCommandMessage payload = com.verifone.vmf.ijack.IJackCommand.SYSTEM_TURN_ON.getCommandMessage();
        payload.setSecureChannel(getSecureChannel());
        return payload.getCommand(buildParams());
    }

    private byte[] buildParams() {
        byte param_mode = getParamMode();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(param_mode);
        try {
            // Mode 2 appends the first parameter. Mode 4 appends the first parameter and then the
            // second, using 1024 in place of the first when it is -1. For example, (-1, 7) gives
            // 0x04 followed by the bytes for 1024 and then for 7. Mode 0 appends nothing.
            if (param_mode == 2) {
                baos.write(ByteHelper.intToStrippedByteArray(this.firstParam));
            } else if (param_mode == 4 && this.firstParam == -1) {
                baos.write(ByteHelper.intToStrippedByteArray(1024));
                baos.write(ByteHelper.intToStrippedByteArray(this.secondParam));
            } else if (param_mode == 4){
                baos.write(ByteHelper.intToStrippedByteArray(this.firstParam));
                baos.write(ByteHelper.intToStrippedByteArray(this.secondParam));
            }
        } catch (IOException e) {
            Log.e("VerifoneE105PowerOnCommand", e.getLocalizedMessage(), e);
        }
        return baos.toByteArray();
    }

    /**
     * The second parameter is checked first: any value other than -1 forces mode 4, even when the
     * first parameter is -1.
     */
    private byte getParamMode() {
        if (this.secondParam != -1) {
            return 0x04;
        }
        if (this.firstParam != -1) {
            return 0x02;
        }
        return 0;
    }

}
