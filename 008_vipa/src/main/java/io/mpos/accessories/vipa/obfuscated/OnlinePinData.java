/*
 * Wraps binary online PIN data read from a reply under tag 0x00DFED6C. fromTlv accepts a
 * PrimitiveTlv only when its tag matches exactly, and takes any value length.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

public final class OnlinePinData extends MappedBinaryTlv {

	public static final byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFED6C);
	
	private OnlinePinData(byte[] value) {
		super(tag, value);
	}

	@Override
	public String getDescription() {
		return "Vipa Online PIN Data";
	}
	
	public static OnlinePinData fromTlv(PrimitiveTlv tlv) {
		if (tlv.hasThisTag(tag)) {
			return new OnlinePinData(tlv.getValue());
		} else {
			throw new IllegalArgumentException("The tag must have the tag of=" + ByteHelper.toHexString(tag));
		}
	}

}
