/*
 * Builds the system turn-on message. Its payload starts with a mode byte chosen by which of two
 * optional values are set, where -1 means unset, and continues with those values as stripped byte
 * arrays. Only createDefault constructs it, with both values unset, so as built here the payload
 * is the single byte 0x00.
 */
package io.mpos.accessories.verifone.command;

import com.verifone.vmf.ijack.IJackCommand;

import io.mpos.shared.helper.Log;
import io.mpos.specs.helper.ByteHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PowerOnCommand extends BaseCommand {
    /**
     * -1 means unset; both getPowerOnMode and buildPayload test for that value.
     */
    private int firstValue;
    private int secondValue;

    private PowerOnCommand(final int firstValue, final int secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    /**
     * Both values are unset, which gives mode 0x00 and no further bytes.
     */
    public static PowerOnCommand createDefault() {
        return new PowerOnCommand(-1, -1);
    }

    @Override
    public byte[] buildCommand() {
        IJackCommand.IJackCommandMessage iJackCommandMessage = IJackCommand.SYSTEM_TURN_ON.getCommandMessage();
        iJackCommandMessage.setSecureChannel(getSecureChannel());
        return iJackCommandMessage.getCommand(buildPayload());
    }

    /**
     * The mode byte is always written first; any values follow after it.
     */
    private byte[] buildPayload() {
        byte powerOnMode = getPowerOnMode();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(powerOnMode);
        try {
            // Mode 0x02 appends only the first value, and mode 0x00 appends nothing after the mode
            // byte.
            if (powerOnMode == 0x02) {
                outputStream.write(ByteHelper.intToStrippedByteArray(firstValue));
            } else if (powerOnMode == 0x04) {
                // without a first value, 1024 is sent in its place
                if (firstValue == -1) {
                    outputStream.write(ByteHelper.intToStrippedByteArray(1024));
                    outputStream.write(ByteHelper.intToStrippedByteArray(secondValue));
                } else {
                    outputStream.write(ByteHelper.intToStrippedByteArray(firstValue));
                    outputStream.write(ByteHelper.intToStrippedByteArray(secondValue));
                }
            }
        } catch (IOException e) {
            // On failure the error is logged and the bytes written so far are returned, which
            // always include at least the mode byte.
            Log.e("VerifoneE105PowerOnCommand", e.getLocalizedMessage(), e);
        }
        return outputStream.toByteArray();
    }

    /**
     * A set second value wins: it selects 0x04 even when the first value is unset, and that is why
     * buildPayload can meet mode 0x04 with firstValue -1.
     */
    private byte getPowerOnMode() {
        if (secondValue != -1) return 0x04;
        else if ((firstValue != -1)) return 0x02;
        else return 0x00;
    }

}
