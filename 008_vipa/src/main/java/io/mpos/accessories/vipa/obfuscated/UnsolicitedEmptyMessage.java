package io.mpos.accessories.vipa.obfuscated;

public final class UnsolicitedEmptyMessage implements ExpectedResponse {

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.UNSOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return TagRequirement.empty();
    }

}
