package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedResponse implements ExpectedResponse {
    @Override
    public ResponseMode getType() {
        return ResponseMode.SOLICITED;
    }

    @Override
    public TagRequirement getFrame() {
        return new TagRequirement(new TagNode(DispositionCode.tagNumber));
    }
}
