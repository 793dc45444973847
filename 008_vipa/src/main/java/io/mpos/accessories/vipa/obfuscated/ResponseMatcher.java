/*
 * Picks, from the current handler's expected responses in their given order, the first one the
 * wrapped matcher accepts, or null if none does.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class ResponseMatcher {
    private ResponseMatcher2 matcher;

    public ResponseMatcher(ResponseMatcher2 matcher) {
        this.matcher = matcher;
    }

    public final ExpectedResponse findMatchingResponse(final VipaCommandModule currentHandler, VipaResponse response) {
        for (ExpectedResponse expectation : currentHandler.getResponseTypes()) {
            if (matcher.matches(response, expectation)) {
                return expectation;
            }
        }
        return null;
    }
}
