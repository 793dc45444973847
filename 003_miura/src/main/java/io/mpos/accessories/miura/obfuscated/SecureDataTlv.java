/*
 * Wraps any byte array as a binary TLV under the tag built from 14656016. fromBytes checks neither
 * the tag nor the length.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class SecureDataTlv extends MappedBinaryTlv {
	private static byte[] tag;

	private SecureDataTlv(byte[] value) {
		super(tag, value);
	}

	public String getDescription() {
		return "MIURA Secure Data";
	}

	public static SecureDataTlv fromBytes(byte[] value) {
		return new SecureDataTlv(value);
	}

	static {
		tag = ByteHelper.intToStrippedByteArray(14656016);
	}
}
