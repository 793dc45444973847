/*
 * Provides a binary TLV for the EMV message suppression setting, available only as a default
 * instance.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class EmvMessageSuppression extends MappedBinaryTlv {

    private EmvMessageSuppression(byte[] data) {
        super(TAG, data);
    }

    private static int tagNumber = 0xdfa214;
    private static byte[] TAG = ByteHelper.intToStrippedByteArray(tagNumber);

    @Override
    public String getDescription() {
        return "Suppresses EMV Transaction Messages (if set to 00)";
    }

    public static EmvMessageSuppression createDefault() {
        // A single zero byte, the value the description names for suppressing the messages.
        return new EmvMessageSuppression(new byte[]{0x00});
    }


}
