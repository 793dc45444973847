/*
 * Builds a command that sends a date and time to the device. A command template holding the
 * transaction date and time tags, both taken from the same Date, is serialized as the APDU data.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class TransactionDateTimeCommand implements VipaCommand {
    /**
     * Only the reference is stored, so changes to this Date made after construction show up in the
     * next toApdu call.
     */
    private Date date;

    public TransactionDateTimeCommand(Date date) {
        this.date = date;
    }

    @Override
    public final ApduCommand toApdu() {
        ConstructedTlv templateCommand = new TagMpiVipaTemplateCommand();
        TagTransactionDate transactionDate = TagTransactionDate.create(this.date);
        TagTransactionTime transactionTime = TagTransactionTime.create(this.date);
        // The date is added before the time, which fixes their order in the serialized template.
        templateCommand.addItem(transactionDate);
        templateCommand.addItem(transactionTime);
        return new ApduCommand((byte) -35, (byte) 16, (byte) 0, (byte) 0, templateCommand.serialize());
    }
}
