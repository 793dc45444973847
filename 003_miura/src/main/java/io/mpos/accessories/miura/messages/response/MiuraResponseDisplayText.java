/*
 * Wraps a generic response as the display-text result, running validate() once during construction
 * and adding no fields.
 */
package io.mpos.accessories.miura.messages.response;

public class MiuraResponseDisplayText extends MiuraResponse {

    private MiuraResponseDisplayText(MiuraResponse wrap) {
        super(wrap);
        validate();
    }

    public static MiuraResponseDisplayText wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseDisplayText(miuraResponse);
    }
}
