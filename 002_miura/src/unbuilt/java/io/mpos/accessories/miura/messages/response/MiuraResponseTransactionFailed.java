/*
 * Turns a failed-transaction reply into a TransactionFailureReason by passing SW2 to
 * TransactionFailureReason.fromCode. SW1 must be 0x9F.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseTransactionFailed extends MiuraResponse {

	private TransactionFailureReason failureReason = TransactionFailureReason.Unknown;

	private MiuraResponseTransactionFailed(MiuraResponse miuraResponse) {
		super(miuraResponse);
		parseTlvs();
		// Any other SW1 throws a RuntimeException from wrap, so a returned object always holds a
		// reason from fromCode.
		if(miuraResponse.getSw1() != (byte) 0x9F) {
			throw new RuntimeException("Got response SW1 that i cannot handle!");
		}
		final byte reason = miuraResponse.getSw2();
		failureReason = TransactionFailureReason.fromCode(reason);
	}

	public TransactionFailureReason getFailureReason() {
		return failureReason;
	}

	public static MiuraResponseTransactionFailed wrap(MiuraResponse miuraResponse) {
		return new MiuraResponseTransactionFailed(miuraResponse);
	}
}
