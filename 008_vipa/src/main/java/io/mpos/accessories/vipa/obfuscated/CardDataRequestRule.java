package io.mpos.accessories.vipa.obfuscated;

public final class CardDataRequestRule implements ExpectedResponse {
    @Override
    public final ExpectedResponse.ResponseMode getMode() {
        return ExpectedResponse.ResponseMode.SOLICITED;
    }

    @Override
    public final TagRequirement getRule() {
        return new TagRequirement(new TagNode(224, new TagNode(14675308), new TagNode(14675203)));
    }
}
