/*
 * Builds an APDU with CLA 0xD0, INS 0x10 and P1/P2 zero, which carries date and time data only
 * when a Date was given to the constructor.
 */
package io.mpos.accessories.miura.messages.commands;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class SetDateTimeCommand extends BaseCommand {
    private Date date = null;

    /**
     * Leaves date null, so the APDU carries no data at all.
     */
    public SetDateTimeCommand() {

    }

    public SetDateTimeCommand(final Date date) {
        this.date = date;
    }

    @Override
    protected ApduCommand buildCommand() {
        ApduCommand delegate;
        if (date == null) {

            delegate = command((byte) 0xD0, (byte) 0x10, (byte) 0x00, (byte) 0x00);
        } else {

            // Both tags come from the same Date instance, so they describe one moment; they go
            // into the template with the date first and the time second.
            TagTransactionDate tagTransactionDate = TagTransactionDate.create(date);
            TagTransactionTime tagTransactionTime = TagTransactionTime.create(date);

            ConstructedTlv tlv = new TagMpiVipaTemplateCommand(new TlvObject[]{tagTransactionDate, tagTransactionTime});
            delegate = command((byte) 0xD0, (byte) 0x10, (byte) 0x00, (byte) 0x00, tlv.serialize());

        }

        return delegate;
    }
}
