/*
 * Reads the file control information template from a select-file reply. It then tries to read two
 * optional children: the dedicated file name, decoded from ASCII, and a response message value,
 * converted to an int. If either child is missing, its field keeps its default.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.emv.TagFileControlInformationTemplate;
import io.mpos.specs.emv.TagResponseMessageTemplateFormat1;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.EnDecodeHelper;

public class MiuraResponseSelectFile extends MiuraResponse {

	private String fileName;
	private int responseValue;

	private MiuraResponseSelectFile(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		final TagFileControlInformationTemplate fciTemplate =
				TagFileControlInformationTemplate.wrap((ConstructedTlv) findTlv(TagFileControlInformationTemplate.TAG_BYTES));
		// Each child lookup has its own try, so a missing file name does not stop the response
		// value from being read.
		try {
			final TagDedicatedFileName tagDedicatedFileName =
					TagDedicatedFileName.wrap(findChildTlv(fciTemplate, TagDedicatedFileName.TAG_BYTES));
			fileName = EnDecodeHelper.fromAscii(tagDedicatedFileName.getValue());
		} catch (MiuraResponseException e) {}
		try {
			final TagResponseMessageTemplateFormat1 tagResponse =
					TagResponseMessageTemplateFormat1.wrap(findChildTlv(fciTemplate, TagResponseMessageTemplateFormat1.TAG_BYTES));
			// The value is converted by ByteHelper.to32BitInteger. If the tag is missing,
			// responseValue stays 0, which is indistinguishable from a real 0.
			responseValue = ByteHelper.to32BitInteger(tagResponse.getValue());
		} catch (MiuraResponseException e) {}
	}

	public static MiuraResponseSelectFile wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseSelectFile(miuraResponse);
	}

	@Override
	protected byte[][] getTagPaths() {
		return new byte[][] {
				TagFileControlInformationTemplate.TAG_BYTES
		};
	}

	public int getResponseValue() {
		return responseValue;
	}
}
