/*
 * Wraps a generic Miura response as a transaction-failed response, taking the failure reason from
 * the SW2 byte when SW1 is 0x9f.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseTransactionFailed extends MiuraResponse {

    private MiuraTransactionFailedCode reason;

    private MiuraResponseTransactionFailed(MiuraResponse response) {
        super(response);
        parse();

        // Unknown is only a default; the 0x9f branch replaces it, and any other SW1 throws
        // instead.
        this.reason = MiuraTransactionFailedCode.Unknown;

        if (response.getSw1() == (byte) 0x9f) {
            this.reason = MiuraTransactionFailedCode.fromCode(response.getSw2());
        } else {
            throw new RuntimeException("Got response SW1 that i cannot handle!");
        }
    }

    public final MiuraTransactionFailedCode getReason() {
        return this.reason;
    }

    /**
     * Throws a RuntimeException when the response's SW1 is not 0x9f.
     */
    public static MiuraResponseTransactionFailed wrap(MiuraResponse response) {
        return new MiuraResponseTransactionFailed(response);
    }
}
