package io.mpos.accessories.vipa.obfuscated;

public final class UnsolicitedEmptyMessage implements ExpectedResponse {

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.UNSOLICITED;
    }

    /**
     * No requirement: a message without data (an empty root would match every unsolicited message, such as the PIN
     * status during a tap's online PIN, and end the contactless transaction before its time).
     */
    @Override
    public TagRequirement getRequest() {
        return null;
    }

}
