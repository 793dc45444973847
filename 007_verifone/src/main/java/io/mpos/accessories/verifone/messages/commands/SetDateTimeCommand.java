/*
 * Builds a system message that sets the date and time from a millisecond timestamp. toBytes writes
 * four header bytes: module type, command code 0x09, secure channel and sub code 0x00. It then
 * appends the TLV from buildDateTimeTlv, which places the encoded timestamp under tag 0xd0 inside
 * a one-item container.
 */
package io.mpos.accessories.verifone.messages.commands;

import io.mpos.accessories.verifone.messages.DataObjectType;
import io.mpos.accessories.verifone.messages.ModuleType;
import io.mpos.accessories.verifone.utils.TimestampBytes;
import io.mpos.shared.helper.Log;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class SetDateTimeCommand extends VerifoneCommand {

    private final long timestampMillis;

    public SetDateTimeCommand(long timestampMillis) {
        this.timestampMillis = timestampMillis;
    }

    public ModuleType getMessageType() {
        return ModuleType.SYSTEM;
    }

    public byte getCommandCode() {
        return (byte) 0x09;
    }

    public byte getSubCode() {
        return (byte) 0x00;
    }

    public byte[] buildDateTimeTlv() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.timestampMillis);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The byte format of the timestamp comes entirely from TimestampBytes.encodeTimestamp,
            // which is given the stored millisecond value.
            PrimitiveTlv tlv = new PrimitiveTlv(
                    new byte[]{(byte) 0xd0},
                    TimestampBytes.encodeTimestamp(this.timestampMillis)
            );
            ConstructedTlv datetimeTlv = new ConstructedTlv(new byte[]{DataObjectType.TLV.getValue()});
            datetimeTlv.addItem(tlv);

            bos.write(datetimeTlv.serialize());
        } catch (IOException e) {
            // On failure this method returns an empty array. toBytes then still sends the four
            // header bytes, with no TLV after them.
            Log.e("VerifoneE105SetDateTimeCommand", e.getLocalizedMessage(), e);
            return new byte[]{};
        }
        return bos.toByteArray();
    }

    @Override
    public byte[] toBytes() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos.write(getMessageType().getValue());
            bos.write(getCommandCode());
            bos.write(getSecureChannel());
            bos.write(getSubCode());
            bos.write(buildDateTimeTlv());
        } catch (IOException e) {
            // If any write fails, the whole message becomes an empty array instead of partial
            // bytes.
            Log.e("VerifoneE105SetDateTimeCommand", e.getLocalizedMessage(), e);
            return new byte[]{};
        }
        return bos.toByteArray();
    }

}
