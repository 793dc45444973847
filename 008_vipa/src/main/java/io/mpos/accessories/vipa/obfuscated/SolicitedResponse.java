/*
 * Expectation for a solicited response that must carry the disposition code tag; a new requirement
 * is built on each call.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedResponse implements ExpectedResponse {
    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.SOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(DispositionCode.tagNumber));
    }
}
