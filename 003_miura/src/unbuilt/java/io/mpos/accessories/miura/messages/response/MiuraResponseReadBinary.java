/*
 * Wraps a generic response as the read-binary result, running validate() once during construction
 * and adding no fields.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseReadBinary extends MiuraResponse {

    private MiuraResponseReadBinary(MiuraResponse wrap) {
        super(wrap);
        validate();
    }
    
    public static MiuraResponseReadBinary wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseReadBinary(miuraResponse);
    }
}
