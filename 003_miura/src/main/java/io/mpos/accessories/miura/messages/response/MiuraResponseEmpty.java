/*
 * Wraps a generic response that carries no payload, running validate() once during construction
 * and adding nothing else.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseEmpty extends MiuraResponse {

    private MiuraResponseEmpty(MiuraResponse wrap) {
        super(wrap);
        validate();
    }

    public static MiuraResponseEmpty wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseEmpty(miuraResponse);
    }
}
