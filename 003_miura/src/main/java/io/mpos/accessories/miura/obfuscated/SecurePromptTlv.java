package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SecurePromptTlv extends MappedBinaryTlv {
	private static int tagNumber;
	private static byte[] tag;

	private SecurePromptTlv(byte[] bArr) {
		super(tag, bArr);
	}

	public String getDescription() {
		return "MIURA Secure Prompt";
	}

	public static SecurePromptTlv fromValues(int i, int i2, int i3) {
		return new SecurePromptTlv(new byte[]{(byte) (i >> 8), (byte) i, (byte) (i2 >> 8), (byte) i2, (byte) (i3 >> 8), (byte) i3});
	}

	static {
		tagNumber = 14656006;
		tag = ByteHelper.intToStrippedByteArray(14656006);
	}
}
