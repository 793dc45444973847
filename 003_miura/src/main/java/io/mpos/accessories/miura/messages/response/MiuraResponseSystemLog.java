/*
 * Wraps an already parsed response as a system log response; validate checks its unsolicited flag,
 * and its data is left unparsed.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseSystemLog extends MiuraResponse {

    private MiuraResponseSystemLog(MiuraResponse copy) {
        super(copy);
        validate();
        // todo parse data
    }

    public static MiuraResponseSystemLog wrap(MiuraResponse copy) {
        return new MiuraResponseSystemLog(copy);
    }
}
