/*
 * Sends an APDU with CLA 0xd0 and INS 0x10 that carries either a date-and-time template or no data
 * at all.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.Date;

public class SetDateTimeCommand extends BaseCommand {

    private Date dateTime = null;

    /**
     * Leaves dateTime null, so the built APDU has no data field.
     */
    public SetDateTimeCommand() {

    }

    /**
     * Rejects null here, so a null dateTime can only come from the no-argument constructor.
     */
    public SetDateTimeCommand(Date dateTime) {
        if (dateTime == null) {
            throw new IllegalArgumentException("dateTime must not be 'null' as argument to this constructor.");
        }
        this.dateTime = dateTime;
    }

    @Override
    protected ApduCommand createCommand() {
        if (isDateMissing()) {
            return buildCommand((byte) 0xd0, (byte) 0x10, (byte) 0x00, (byte) 0x00);
        }

        // The date and time tags come from the same Date and go into the template in that order.
        TagTransactionDate transactionDate = TagTransactionDate.create(this.dateTime);
        TagTransactionTime transactionTime = TagTransactionTime.create(this.dateTime);
        ConstructedTlv constructedTlv = new CommandTemplateTlv(transactionDate, transactionTime);

        return buildCommand((byte) 0xd0, (byte) 0x10, (byte) 0x00, (byte) 0x00, constructedTlv.serialize());
    }

    boolean isDateMissing() {
        return this.dateTime == null;
    }

}
