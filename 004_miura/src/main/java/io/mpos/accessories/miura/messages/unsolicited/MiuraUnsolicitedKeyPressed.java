package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.tags.KeyboardData;
import io.mpos.accessories.miura.tags.ResponseTemplate;
import io.mpos.specs.helper.ByteHelper;

import lombok.SneakyThrows;

public class MiuraUnsolicitedKeyPressed extends MiuraResponse {

    private byte keyCode = -1;

    @SneakyThrows
    private MiuraUnsolicitedKeyPressed(MiuraResponse response) {
        super(response);
        validate();

        keyCode = KeyboardData.fromTlv(findPrimitiveTlv(KeyboardData.tag)).getValue()[0];

        //Only these key codes are accepted
        switch (keyCode) {
            case 0x0D:
            case 0x1B:
            case (byte) 0x82:
            case 0x00:
                break;
            default:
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
    protected byte[][] getExpectedTags() {
        return new byte[][] { ResponseTemplate.tag, KeyboardData.tag };
    }

    public byte getKeyCode() {
        return keyCode;
    }
}
