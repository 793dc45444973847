/*
 * Reads a numeric-entry response and uses the status words to tell apart success, a user abort and
 * two known device errors. On success the numeric data tag is read as a string. On abort or a
 * known error the constructor returns early with numericValue left null, and any other status
 * throws MiuraResponseException.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.NumericDataTlv;
import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

public class MiuraResponseGetNumeric extends MiuraResponse {
	
	private boolean aborted = false;
	private String numericValue;
	private MposError error;
	
	private MiuraResponseGetNumeric(MiuraResponse response) {
		super(response);
		// Any code other than 0x10 takes the status-word path, and validate and the tag read are
		// skipped there.
		if (response.getSWCode() != 0x10) {
			if (response.getSw1() == (byte) 0x9f && response.getSw2() == 0x41) {
				this.aborted = true;
				return;
			} else if (response.getSw1() == (byte) 0x9f && (response.getSw2() == 0x0D || response.getSw2() == 0x14)) {
				// For example, SW1 0x9f with SW2 0x14 gives an INTERNAL_INCONSISTENCY error, while
				// isAborted stays false.
				this.error = new DefaultMposError(response.getSw2() == 0x0D ? ErrorType.ACCESSORY_REQUIRES_UPDATE : ErrorType.INTERNAL_INCONSISTENCY);
				return;
			} else {
				throw new MiuraResponseException(this, "Unknown error");			
			}
		}
		
		validate();
		NumericDataTlv data = NumericDataTlv.fromTlv(findPrimitiveTlv(NumericDataTlv.TAG));
		
		this.numericValue = data.getValueAsString();
	}

	public static MiuraResponseGetNumeric wrap(MiuraResponse response) {
		return new MiuraResponseGetNumeric(response);
	}

	@Override
	protected final byte[][] expectedTags() {
		return new byte[][] { ResponseTemplateE1Tlv.TAG, NumericDataTlv.TAG };
	}

	public final boolean isAborted() {
		return this.aborted;
	}
	
	public final String getNumericValue() {
		return this.numericValue;
	}

	public final MposError getError() {
		return this.error;
	}
}
