/*
 * Builds a configuration APDU whose template carries a prompt TLV made from raw bytes, a
 * number-format TLV made from two bytes, and an optional numeric value.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.NumberFormatTlv;
import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.SecurePromptTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;

public class SetConfigCommand extends BaseCommand {

    /**
     * Ready-made six-byte parameter arrays that differ only in their fourth byte.
     */
    public static final byte[] DEFAULT_PARAMS_A = {0x00, 0x00, 0x00, 0x23, 0x00, 0x00};
    public static final byte[] DEFAULT_PARAMS_B = {0x00, 0x00, 0x00, 0x2d, 0x00, 0x00};

    private final byte first;
    private final byte second;
    private int value;
    private boolean hasValue = false;
    private final boolean lastCommand;
    private final byte[] data;


    /**
     * A null value clears hasValue, so no numeric tag is sent. Any non-null Integer, including 0,
     * is sent.
     */
    public SetConfigCommand(byte first, byte second, Integer value, boolean lastCommand, byte[] data) {
        this.first = first;
        this.second = second;
        this.lastCommand = lastCommand;
        this.data = data;
        if (value != null) {
            hasValue = true;
            this.value = value;
        } else {
            hasValue = false;
        }
    }

    @Override
    public ApduCommand buildCommand() {
        SecurePromptTlv tlvA = SecurePromptTlv.fromBytes(this.data);

        NumberFormatTlv tlvB = NumberFormatTlv.create(first, second);

        ConstructedTlv allTags = new CommandTemplateTlv(tlvA, tlvB);
        if (hasValue) {
            // The value travels as its decimal string. For example, 250 becomes "250" and -5
            // becomes "-5".
            allTags.addItem(NumericDataTlv.fromString(Integer.toString(this.value)));
        }
        byte[] serialize = allTags.serialize();

        // lastCommand true gives P2 0x01, while P1 stays 0x00.
        byte param = lastCommand ? (byte) 0x01 : (byte) 0x00;
        return new ApduCommand((byte) 0xd2, (byte) 0x04, (byte) 0x00, param, serialize);
    }

}
