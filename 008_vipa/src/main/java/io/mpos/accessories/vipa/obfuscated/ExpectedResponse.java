package io.mpos.accessories.vipa.obfuscated;

/**
 * A response that a handler waits for: whether it comes solicited or unsolicited, and the tags it must hold
 * (see {@link ResponseMatcher2}).
 */
public interface ExpectedResponse {

    enum ResponseMode {
        SOLICITED,
        UNSOLICITED,
        EITHER
    }

    ResponseMode getSolicitation();

    TagRequirement getRequest();
}
