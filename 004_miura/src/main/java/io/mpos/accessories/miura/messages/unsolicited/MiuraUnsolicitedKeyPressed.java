/*
 * Parses an unsolicited key press message and keeps its key code only if it is one of four
 * accepted values. Any other code makes the constructor, and so wrap, throw
 * MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tlv.KeyboardData;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.specs.helper.ByteHelper;

import lombok.SneakyThrows;

public class MiuraUnsolicitedKeyPressed extends MiuraResponse {

    private byte keyCode = -1;

    /**
     * Lombok's SneakyThrows lets checked exceptions leave the constructor without a throws clause,
     * so wrap declares none either.
     */
    @SneakyThrows
    private MiuraUnsolicitedKeyPressed(MiuraResponse response) {
        super(response);
        validate();

        // Only the first byte of the keyboard data value is read as the key code.
        keyCode = KeyboardData.fromPrimitive(findPrimitiveTlv(KeyboardData.tagBytes)).getValue()[0];

        //Only these key codes are accepted
        switch (keyCode) {
            case 0x0D:
            case 0x1B:
            // The cast is needed because 0x82 is 130, which is outside the byte range; as a byte
            // it is -126, which is the value keyCode holds for that key.
            case (byte) 0x82:
            case 0x00:
                break;
            default:
                // For example a key byte of 0x31 falls through to here, and the message carries
                // that byte in hex.
                throw new MiuraResponseException(this, "Unknown key code: " + ByteHelper.toHexString(keyCode));
        }
    }

    public static MiuraUnsolicitedKeyPressed wrap(MiuraResponse response) {
        return new MiuraUnsolicitedKeyPressed(response);
    }

    @Override
    protected boolean expectsUnsolicited() {
        return true;
    }

    @Override
    protected byte[][] expectedTags() {
        // The E1 template and the keyboard data tag are the ones the constructor reads without any
        // try.
        return new byte[][] { ResponseTemplateE1Tlv.TAG, KeyboardData.tagBytes };
    }

    public byte getKeyCode() {
        return keyCode;
    }
}
