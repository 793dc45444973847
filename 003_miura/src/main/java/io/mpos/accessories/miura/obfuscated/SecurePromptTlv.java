/*
 * Builds a binary TLV from three message identifiers, under the tag built from 14656006.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SecurePromptTlv extends MappedBinaryTlv {
	private static int tagNumber;
	private static byte[] tag;

	private SecurePromptTlv(byte[] value) {
		super(tag, value);
	}

	public String getDescription() {
		return "MIURA Secure Prompt";
	}

	public static SecurePromptTlv fromValues(int messageId1, int messageId2, int messageId3) {
		// Each id becomes two bytes, high byte first, and bits above 16 are dropped. For example,
		// 258 gives 1, 2 and 70000 gives 17, 112, because 70000 >> 8 = 273 wraps to 17 and the low
		// byte is 112.
		return new SecurePromptTlv(new byte[]{(byte) (messageId1 >> 8), (byte) messageId1, (byte) (messageId2 >> 8), (byte) messageId2, (byte) (messageId3 >> 8), (byte) messageId3});
	}

	static {
		tagNumber = 14656006;
		tag = ByteHelper.intToStrippedByteArray(14656006);
	}
}
