/*
 * Expects an unsolicited response with tag 0xDFDF30, the same tag SolicitedStatusMessage requires
 * for solicited ones.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class UnsolicitedStatusMessage implements ExpectedResponse {
    
    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.UNSOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0xDFDF30));
    }
    
}
