/*
 * Builds an APDU whose data is a command-template TLV holding an offset, a length and an index,
 * with a boolean selecting P1.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.accessories.miura.tlv.Offset;
import io.mpos.accessories.miura.tlv.OffsetTlv2;
import io.mpos.accessories.miura.tlv.TimeoutTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.iso7816.ApduCommand;

public class ConfigureRangeCommand extends BaseCommand {

    private int offset;
    private int length;
    private int index;
    private boolean flag = false;

    /**
     * Offset and length are capped at 16777215 (0xFFFFFF, the largest three-byte value). Larger
     * values throw IllegalArgumentException here, so buildCommand never sees them.
     */
    public ConfigureRangeCommand(int offset, int length, int index, boolean flag) {
        if (offset > 16777215) {
            throw new IllegalArgumentException("offset must be <= 16777215");
        }
        if (length > 16777215) {
            throw new IllegalArgumentException("length must be <= 16777215");
        }
        this.offset = offset;
        this.length = length;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public ApduCommand buildCommand() {
        OffsetTlv2 offsetTlv = OffsetTlv2.fromInt(this.offset);
        Offset lengthTlv = Offset.fromValue(this.length);
        // The index is wrapped through TimeoutTlv.fromMillis as it stands, and the template keeps
        // the order offset, length, index.
        TimeoutTlv indexTlv = TimeoutTlv.fromMillis(this.index);
        ConstructedTlv ctlv = new CommandTemplateTlv(offsetTlv, lengthTlv, indexTlv);

        byte[] serialized = ctlv.serialize();
        byte param = this.flag ? (byte) 0x01 : (byte) 0x00;
        return new ApduCommand((byte) 0x00, (byte) 0xd7, param, (byte) 0x00, serialized);
    }

}
