/*
 * Wraps the numeric TLV under the one-byte tag 0xC5 that reports remaining PIN tries. fromTlv
 * accepts only that tag and throws IllegalArgumentException otherwise. Decoding the value is left
 * to the numeric base class.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedNumericTlv;
import io.mpos.specs.helper.ByteHelper;

public final class PinTriesLeft extends MappedNumericTlv {

	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0xC5);
	
	private PinTriesLeft(byte[] value) {
		super(tag, value);
	}

	@Override
	public String getDescription() {
		return "Number of pin tries left";
	}
	
	public static PinTriesLeft fromTlv(PrimitiveTlv tlv) {
		if (tlv.hasThisTag(tag)) {
			return new PinTriesLeft(tlv.getValue());
		} else {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		}
	}

}
