/*
 * Builds the APDU with CLA 0xD0 and INS 0x10. With a date set, it carries a CommandTemplateTlv of
 * transaction date and time. Without one, the same header goes out with no data.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;

import java.util.Date;

public class SetDateTimeCommand extends MiuraCommand {

	/**
	 * Null stands for unset. Only the no-argument constructor leaves it null, because the other
	 * constructor rejects null.
	 */
	private Date dateTime = null;
	
	public SetDateTimeCommand() {
		// Leaves the date unset; the command is then sent without data
	}
	
	public SetDateTimeCommand(Date dateTime) {
		if (dateTime == null) {
			throw new IllegalArgumentException("dateTime must not be 'null' as argument to this constructor.");
		}
		this.dateTime = dateTime;
	}
	
	@Override
	protected ApduCommand buildCommand() {
		if (isDateUnset()) {
			return apdu((byte) 0xD0, (byte) 0x10, (byte) 0x00, (byte) 0x00);
		}
		
		TagTransactionDate transactionDate = TagTransactionDate.create(this.dateTime);
		TagTransactionTime transactionTime = TagTransactionTime.create(this.dateTime);
		// Both tags come from the same Date, so the date and the time describe one instant.
		byte[] data = new CommandTemplateTlv(transactionDate, transactionTime).serialize();
		
		return apduWithData((byte) 0xD0, (byte) 0x10, (byte) 0x00, (byte) 0x00, data);
	}

	/**
	 * Reports whether buildCommand will send the data-less form of the APDU.
	 */
	public boolean isDateUnset() {
		return dateTime == null;
	}
	
}
