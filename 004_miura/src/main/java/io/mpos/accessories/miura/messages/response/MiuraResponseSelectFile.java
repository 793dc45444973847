/*
 * Reads a file selection response and takes the file size from the file control information
 * template. The template is required. Inside it, the dedicated file name and the format-1 response
 * message tag are each looked up in a separate try, so either may be missing without failing
 * construction.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagFileControlInformationTemplate;
import io.mpos.specs.emv.TagResponseMessageTemplateFormat1;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class MiuraResponseSelectFile extends MiuraResponse {
	
	private int value;

	private MiuraResponseSelectFile(MiuraResponse response) {
		super(response);
		
		validate();
		
		// The template must be constructed, because findTlv's result is cast directly to
		// ConstructedTlv.
		final TagFileControlInformationTemplate template = TagFileControlInformationTemplate.wrap((ConstructedTlv) findTlv(TagFileControlInformationTemplate.TAG_BYTES));

		try {
			final TagDedicatedFileName fileTag = TagDedicatedFileName.wrap(findPrimitiveTlvIn(template, TagDedicatedFileName.TAG_BYTES));
			EnDecodeHelper.fromAscii(fileTag.getValue());
		} catch (MiuraResponseException ex) {
			// the file name tag is optional
		}
		try {
			TagResponseMessageTemplateFormat1 messageTemplate = TagResponseMessageTemplateFormat1.wrap(findPrimitiveTlvIn(template, TagResponseMessageTemplateFormat1.TAG_BYTES));

			// The tag's value bytes become the file size through ByteHelper.to32BitInteger.
			this.value = ByteHelper.to32BitInteger(messageTemplate.getValue());
		} catch (MiuraResponseException ex2) {
			// value stays 0 when the tag is missing
		}
	}
	
	public static MiuraResponseSelectFile wrap(MiuraResponse response) {
		return new MiuraResponseSelectFile(response);
	}

	@Override
	protected final byte[][] expectedTags() {
		// Unlike the other responses, only the file control template tag is listed, not the E1
		// response template.
		return new byte[][] { TagFileControlInformationTemplate.TAG_BYTES };
	}
	
	public final int getFileSize() {
		return this.value;
	}
}
