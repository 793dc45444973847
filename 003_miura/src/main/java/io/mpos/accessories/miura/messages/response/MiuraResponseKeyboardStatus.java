package io.mpos.accessories.miura.messages.response;

public class MiuraResponseKeyboardStatus extends MiuraResponse {

    private MiuraResponseKeyboardStatus(MiuraResponse wrap) {
        super(wrap);
        // Wrapping validates immediately; no status fields are parsed here.
        validate();
    }
    
    public static MiuraResponseKeyboardStatus wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseKeyboardStatus(miuraResponse);
    }
}
