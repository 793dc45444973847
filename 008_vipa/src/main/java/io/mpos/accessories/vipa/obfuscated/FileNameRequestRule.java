package io.mpos.accessories.vipa.obfuscated;

public final class FileNameRequestRule implements ExpectedResponse {
    @Override
    public final ExpectedResponse.ResponseMode getMode() {
        return ExpectedResponse.ResponseMode.SOLICITED;
    }

    @Override
    public final TagRequirement getRule() {
        return new TagRequirement(new TagNode(111, new TagNode(132)));
    }
}
