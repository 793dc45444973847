/*
 * Wraps a generic response as the abort result, running validate() once during construction and
 * exposing nothing further.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseAbort extends MiuraResponse {

    private MiuraResponseAbort(MiuraResponse wrap) {
        super(wrap);
        validate();
    }
    
    public static MiuraResponseAbort wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseAbort(miuraResponse);
    }
}
