/*
 * Declares that a solicited reply is expected carrying a tag 111 template with a tag 132 child,
 * the same tag number VipaFileNameTlv uses.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class FileNameRequestRule implements ExpectedResponse {
    @Override
    public final ExpectedResponse.ResponseMode getSolicitation() {
        return ExpectedResponse.ResponseMode.SOLICITED;
    }

    @Override
    public final TagRequirement getRequest() {
        return new TagRequirement(new TagNode(111, new TagNode(132)));
    }
}
