/*
 * Builds the command that sets the device clock from a millisecond timestamp. The frame is written
 * by hand instead of through the library message: class code, instruction 0x09, secure channel
 * byte, P1 0x00, then a TLV container. The container holds one D0 item whose value DateEncoder
 * derives from the timestamp. Any IOException while writing is logged and produces an empty array.
 */
package io.mpos.accessories.verifone.command;

import io.mpos.accessories.verifone.protocol.CommandClass;
import io.mpos.accessories.verifone.protocol.TagType;
import io.mpos.accessories.verifone.support.DateEncoder;
import io.mpos.shared.helper.Log;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class SetDateTimeCommand extends BaseCommand {

    private final long timestamp;

    /**
     * Timestamp in milliseconds, the unit that Calendar.setTimeInMillis takes.
     */
    public SetDateTimeCommand(long timestamp) {
        this.timestamp = timestamp;
    }

    public CommandClass getSource() {
        return CommandClass.SYSTEM;
    }

    public byte getInstruction() {
        return 0x09;
    }

    public byte getP1() {
        return 0x00;
    }

    /**
     * Returns the serialized container, or an empty array if serialization fails.
     */
    public byte[] buildDateTimeTlv() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // DateEncoder receives the raw millisecond value, and the D0 item is the container's
            // only child.
            PrimitiveTlv timestampItem = new PrimitiveTlv(
                    new byte[] { (byte) 0xd0 },
                    DateEncoder.toTimestampBytes(timestamp)
            );
            ConstructedTlv dateTimeTlvItem = new ConstructedTlv(
                    new byte[] { TagType.TLV.getCode() }
            );
            dateTimeTlvItem.addItem(timestampItem);
            byteArrayOutputStream.write(dateTimeTlvItem.serialize());
        } catch (IOException e) {
            Log.e("VerifoneE105SetDateTimeCommand", e.getLocalizedMessage(), e);
            // Returns an empty array rather than a partial TLV when writing fails.
            return new byte[0];
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public byte[] buildCommand() {
        // The four header bytes are written one by one before the TLV is appended.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(getSource().getCode());
            byteArrayOutputStream.write(getInstruction());
            byteArrayOutputStream.write(getSecureChannel());
            byteArrayOutputStream.write(getP1());
            // If buildDateTimeTlv failed, this adds nothing and only the four header bytes remain.
            byteArrayOutputStream.write(buildDateTimeTlv());
        } catch (IOException e) {
            Log.e("VerifoneE105SetDateTimeCommand", e.getLocalizedMessage(), e);
            // A write failure discards the whole frame instead of returning part of it.
            return new byte[0];
        }
        return byteArrayOutputStream.toByteArray();
    }
}
