package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.mapped.MappedBinaryTlv;

/**
 * Whether the PIN entry screen puts a space between the amount and the currency (tag DFA21F, beside the currency's
 * position DFA21A and presentation DFA219).
 */
public final class OnlinePinCurrencySpacing extends MappedBinaryTlv {

	private OnlinePinCurrencySpacing(byte[] value) {
		super(ConstantBytesHolder.getData(), value);
	}

	@Override
	public String getDescription() {
		return "Vipa Online PIN Currency Spacing";
	}

	public static OnlinePinCurrencySpacing fromSpacing(Spacing spacing) {
		return new OnlinePinCurrencySpacing(new byte[]{spacing.code});
	}

	public enum Spacing {

		NO_SPACE	((byte) 0x00),
		SPACE		((byte) 0x01);

		private final byte code;

		Spacing(byte code) {
			this.code = code;
		}
	}
}
