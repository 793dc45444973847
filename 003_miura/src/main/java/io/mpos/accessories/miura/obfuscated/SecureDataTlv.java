package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SecureDataTlv extends MappedBinaryTlv {
	private static byte[] tag;

	private SecureDataTlv(byte[] bArr) {
		super(tag, bArr);
	}

	public String getDescription() {
		return "MIURA Secure Data";
	}

	public static SecureDataTlv fromBytes(byte[] bArr) {
		return new SecureDataTlv(bArr);
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14656016);
	}
}
