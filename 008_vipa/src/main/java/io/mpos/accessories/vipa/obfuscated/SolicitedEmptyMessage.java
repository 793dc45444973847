/*
 * Expects a solicited response, using TagRequirement.empty() in place of any required tag.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedEmptyMessage implements ExpectedResponse {
    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.SOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return TagRequirement.empty();
    }
}
