/*
 * Declares that a solicited reply is expected whose tag 224 template holds the child tags 14675308
 * and 14675203.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class CardDataRequestRule implements ExpectedResponse {
    @Override
    public final ExpectedResponse.ResponseMode getSolicitation() {
        return ExpectedResponse.ResponseMode.SOLICITED;
    }

    @Override
    public final TagRequirement getRequest() {
        return new TagRequirement(new TagNode(224, new TagNode(14675308), new TagNode(14675203)));
    }
}
