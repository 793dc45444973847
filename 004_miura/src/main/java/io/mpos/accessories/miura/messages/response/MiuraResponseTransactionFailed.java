/*
 * Typed view of a failed-transaction status. The constructor maps SW2 to a
 * TransactionFailureReason when SW1 is 0x9F; any other SW1 throws.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseTransactionFailed extends MiuraResponse {

    private TransactionFailureReason reason = TransactionFailureReason.Unknown;

    private MiuraResponseTransactionFailed(MiuraResponse from) {

        super(from);
        // Base expectedTags returns null, so this checks only that the response is solicited.
        validate();
        if (from.getSw1() == (byte)0x9f) {
            // An SW2 not listed in the enum gives Unknown rather than an error.
            reason = TransactionFailureReason.fromCode(from.getSw2());
        } else {
            throw new RuntimeException("Got response SW1 that i cannot handle!");
        }

    }

    public final TransactionFailureReason getReason() {
        return reason;
    }

    public static MiuraResponseTransactionFailed wrap(MiuraResponse from) {
        return new MiuraResponseTransactionFailed(from);
    }

}
