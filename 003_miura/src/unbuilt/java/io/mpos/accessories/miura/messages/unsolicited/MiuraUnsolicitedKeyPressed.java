/*
 * Turns an unsolicited key press response into a single key code, accepting only a fixed set of
 * codes.
 */
package io.mpos.accessories.miura.messages.unsolicited;

import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseException;
import io.mpos.accessories.miura.obfuscated.KeyboardDataTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.specs.helper.ByteHelper;

public class MiuraUnsolicitedKeyPressed extends MiuraResponse {
    private byte keyCode = -1;

    private MiuraUnsolicitedKeyPressed(MiuraResponse response) {
        super(response);
        validate();

        this.keyCode = KeyboardDataTlv.fromTlv(getTlv(KeyboardDataTlv.tag)).getValue()[0];
        // Only -126, 0, 13 and 27 are accepted; any other code throws, so wrap never returns an
        // unlisted key. -126 is the signed Java form of the byte 0x82.
        switch (keyCode) {
            case -126:
            case 0:
            case 13:
            case 27:
                break;
            default:
                // The message shows the rejected code in hex through ByteHelper.
                throw new MiuraResponseException(this, "Unknown key code: " + ByteHelper.toHexString(keyCode));
        }
    }


    public static MiuraUnsolicitedKeyPressed wrap(MiuraResponse response) {
        return new MiuraUnsolicitedKeyPressed(response);
    }

    @Override
    protected final boolean isUnsolicited() {
        return true;
    }

    @Override
    protected final byte[][] getFilterTags() {
        return new byte[][] {
                ResponseTemplateTlv.tag,
                KeyboardDataTlv.tag,
        };
    }

    public final byte getKeyCode() {
        return keyCode;
    }
}
