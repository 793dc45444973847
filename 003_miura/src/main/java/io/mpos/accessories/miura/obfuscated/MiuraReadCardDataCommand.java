/*
 * Builds the card-data APDU (CLA 0xD2, INS 0xE0) in one of three modes, each chosen by a factory:
 * forAbort sends mode 0x00 with no data, forPrompt sends mode 0x01 with a prompt template, and
 * forRead sends mode 0x02 with empty data. The mode goes out as P1 and the controlResponse flag as
 * P2.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

public final class MiuraReadCardDataCommand extends MiuraCommand {
	
	public static MiuraReadCardDataCommand forAbort() {
		return new MiuraReadCardDataCommand((byte) 0x00);
	}
	
	public static MiuraReadCardDataCommand forPrompt(boolean controlResponse, CardDataPrompt prompt) {
		return new MiuraReadCardDataCommand((byte) 0x01, controlResponse, prompt);
	}
	
	public static MiuraReadCardDataCommand forRead() {
		return new MiuraReadCardDataCommand((byte) 0x02);
	}
	
	/**
	 * Set only through forPrompt; the other factories leave it false, so their P2 is 0x00.
	 */
	private final boolean flag;
	
	private final byte mode;
	
	private final CardDataPrompt prompt;
	
	// constructors
	
	private MiuraReadCardDataCommand(byte mode) {
		this.mode = mode;
		prompt = null;
		flag = false;
	}
	
	private MiuraReadCardDataCommand(byte mode, boolean controlResponse, CardDataPrompt prompt) {
		this.mode = mode;
		this.flag = controlResponse;
		this.prompt = prompt;
		// forPrompt with a null prompt throws MposRuntimeException with PARAMETER_MISSING here.
		// The one-argument constructor has no such check.
		if (mode != 0x00 && prompt == null) {
			throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_MISSING, "Prompt lines cannot be empty or less than " +
			                                                                                 "three lines"));
		}
	}
	
	@Override
	public final ApduCommand buildCommand() {
		
		byte[] data = new byte[0];
		byte CLA = (byte) 0xD2;
		byte INS = (byte) 0xE0;
		byte P1 = mode;
		byte P2 = flag ? (byte) 0x01 : (byte) 0x00;
		
		switch (mode) {
			case 0x00:
				// MSR_MODE_ABORT
				return createCommand(CLA, INS, P1, P2);
			
			case 0x01:
			case 0x02:
				if (prompt != null) {
					// Missing prompt values default to zero: data {3, 7} gives 3, 7 and 0. Values
					// after the third are ignored.
					int p1 = prompt.data.length > 0 ? prompt.data[0] : 0;
					int p2 = prompt.data.length > 1 ? prompt.data[1] : 0;
					int p3 = prompt.data.length > 2 ? prompt.data[2] : 0;
					SecurePromptTlv securePromptTlv = SecurePromptTlv.fromValues(p1, p2, p3);
					// The chosen field's one-byte code becomes the secure data, placed after the
					// secure prompt inside the template.
					SecureDataTlv secureDataTlv = SecureDataTlv.fromBytes(new byte[]{prompt.field.getCode()});
					TagMpiVipaTemplateCommand command = new TagMpiVipaTemplateCommand(new TlvObject[]{securePromptTlv, secureDataTlv});
					data = command.serialize();
				}
				return createCommand(CLA, INS, P1, P2, data);
		}
		
		return null;
	}
	
	/**
	 * Pairs the field to request with up to three prompt values. Within this class, enabled is
	 * read only through isEnabled.
	 */
	public static final class CardDataPrompt {
		public CardDataPrompt(MiuraReadCardDataCommand.CardDataField field, int[] data, boolean enabled) {
			this.field = field;
			this.data = data;
			this.enabled = enabled;
		}
		
		private CardDataField field;
		
		private int[] data;
		
		private boolean enabled;
		
		public final boolean isEnabled() {
			return enabled;
		}
	}
	
	public enum CardDataField {
		PAN((byte) 0x01), EXPIRY_DATE_MMYY((byte) 0x05), CVV((byte) 0x06);
		
		private byte code;
		
		CardDataField(byte code) {
			this.code = code;
		}
		
		final byte getCode() {
			return code;
		}
	}
	
}
