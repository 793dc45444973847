/*
 * Builds the four-byte language index TLV under tag 0x00DFA206 from a cash index and a text index.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class LanguageIndex extends MappedBinaryTlv {
	
	private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00dfa206);

	private LanguageIndex(byte[] value) {
		super(tag, value);
	}

	@Override
	public String getDescription() {
		return "Vipa Language Index";
	}
	
	public static LanguageIndex fromIndexes(int cashIndex, int textIndex) {
		// Each index keeps only its low byte and follows a zero pad byte, so cash 1 and text 2
		// give 00 01 00 02.
		byte[] value = new byte[]{
				0x00, (byte) cashIndex, 0x00, (byte) textIndex
		};
		return new LanguageIndex(value);
	}

}
