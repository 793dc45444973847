/*
 * Combines a set of online PIN flags into the one-byte TLV under tag 0x00DFED0D.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;
import io.mpos.specs.helper.ByteHelper;

import java.util.EnumSet;

public final class OnlinePinFlags extends MappedBinaryTlv {

	private static byte[] tag = ByteHelper.intToStrippedByteArray(0x00DFED0D);
	
	private OnlinePinFlags(byte[] value) {
		super(tag, value);
	}

	@Override
	public String getDescription() {
		return "Vipa online pin flag";
	}
	
	public static OnlinePinFlags combine(EnumSet<OnlinePinFlag> flags) {
		// Flags are OR-ed together, so PIN_CONFIRMATION_REQUEST with PIN_COLLECTED gives 0x10 |
		// 0x80 = 0x90, and an empty set gives 0x00.
		byte combinedFlagsValue = 0x00;
		for (OnlinePinFlag flag : flags) {
			combinedFlagsValue |= flag.flagValue;
		}
		return new OnlinePinFlags(new byte[]{combinedFlagsValue});
	}
	
	public enum OnlinePinFlag {
		/**
		 * This constant's value is 0x00, so including it leaves the combined byte unchanged.
		 */
		BYPASS_KSN_INCREMENTATION	((byte) 0x00),
		PIN_CONFIRMATION_REQUEST 	((byte) 0x10),
		FLEXI_PIN_ENTRY_METHOD 		((byte) 0x20),
		PIN_ALREADY_ENTERED			((byte) 0x40),
		PIN_COLLECTED				((byte) 0x80);
		
		byte flagValue;
		
		private OnlinePinFlag(byte flagValue) {
			this.flagValue = flagValue;
		}
	}

}
