/*
 * Wraps a generic response as the display-image result, running validate() once during
 * construction and adding no fields.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseDisplayImage extends MiuraResponse {

    private MiuraResponseDisplayImage(MiuraResponse wrap) {
        super(wrap);
        validate();
    }
    
    public static MiuraResponseDisplayImage wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseDisplayImage(miuraResponse);
    }
}
