package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

/**
 * Command class that sets the date and time of the reader.
 * Without a date the command is sent without any data.
 */
public final class SetDateTimeCommand extends MiuraCommand {
    
    //------------------------------------------------------------------------------------------------------------------
    // Command construction
    //------------------------------------------------------------------------------------------------------------------
    
    /** No timestamp - the command is sent without data. */
    public SetDateTimeCommand() {
        // This constructor leaves dateTime null, so buildCommand sends the header with no data
        // field.
        super();
    }
    
    /**
     * Sets the Miura's time to the given date. 
     * @param dateTime the date and time to set, must not be null
     */
    public SetDateTimeCommand(Date dateTime) {
        super();
        this.dateTime = dateTime;
        if (dateTime == null) {
            throw new IllegalArgumentException("dateTime must not be 'null' as argument to this constructor.");
        }
    }
    
    //------------------------------------------------------------------------------------------------------------------
    // Private attributes
    //------------------------------------------------------------------------------------------------------------------
    
    private Date dateTime = null;

    //------------------------------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected final ApduCommand buildCommand() {
        // Whether or not a date is set, the header is the same: class 0xD0, instruction 0x10, P1
        // and P2 0x00.
        if (this.dateTime  == null) {
            return createCommand((byte) 0xd0, (byte) 0x10, (byte) 0x00, (byte) 0x00);
        }
        
        // Date and time both come from one Date instance, so they cannot disagree across a second
        // or midnight boundary.
        TagTransactionDate tagTransactionDate = TagTransactionDate.create(dateTime);
        TagTransactionTime tagTransactionTime = TagTransactionTime.create(dateTime);
        TagMpiVipaTemplateCommand templateCommand = new TagMpiVipaTemplateCommand(new TlvObject[]{tagTransactionDate, tagTransactionTime});
        return createCommand((byte) 0xd0, (byte) 0x10, (byte) 0x00, (byte) 0x00, templateCommand.serialize());
    }
}
