/*
 * Builds an APDU with CLA 0x00 and INS 0xD7. Its data is a CommandTemplateTlv holding Offset,
 * Length and Timeout items, in that order. P1 is 0x01 when flag is set and 0x00 otherwise. The
 * constructor rejects an offset or length above 16777215, the largest 24-bit value.
 */
package io.mpos.accessories.miura.messages.command;

import io.mpos.accessories.miura.tags.Length;
import io.mpos.accessories.miura.tags.Offset;
import io.mpos.accessories.miura.tags.Timeout;
import io.mpos.accessories.miura.tlv.CommandTemplateTlv;
import io.mpos.specs.iso7816.ApduCommand;

public class ReadTagsCommand extends MiuraCommand {
	
	private int offset;
	private int length;
	private int tagEncoding;
	private boolean flag = false;
	
	public ReadTagsCommand(int offset, int length, int tagEncoding, boolean flag) {
		if (offset > 16777215) {
			throw new IllegalArgumentException("offset must be <= 16777215");
		}
		if (length > 16777215) {
			throw new IllegalArgumentException("length must be <= 16777215");
		}
		
		this.offset = offset;
		this.length = length;
		this.tagEncoding = tagEncoding;
		this.flag = flag;
	}
	
	@Override
	public ApduCommand buildCommand() {
		Offset offsetObject = Offset.fromOffset(this.offset);
		Length lengthObject = Length.fromLength(this.length);
		// tagEncoding is handed unchanged to Timeout.fromMilliseconds, which takes it as a count
		// of milliseconds.
		Timeout timeoutObject = Timeout.fromMilliseconds(tagEncoding);
		byte[] data = new CommandTemplateTlv(offsetObject, lengthObject, timeoutObject).serialize();
		
		return apduWithData((byte) 0x00, (byte) 0xD7, (flag ? (byte) 0x01 : (byte) 0x00), (byte) 0x00, data);
	}

}
