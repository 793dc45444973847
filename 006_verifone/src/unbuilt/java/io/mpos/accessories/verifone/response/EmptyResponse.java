/*
 * Wraps a reply with no parsed payload, passing the raw bytes to the base class. isSuccess tests
 * only sw1 against ResponseCode.OK, while equals requires both sw1 and sw2 to match, so two
 * successful replies with different sw2 are unequal.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

/**
 * Command execution response, structured plain for both success and failure.
 */
public class EmptyResponse extends VerifoneResponse {

    public EmptyResponse(byte[] theData) {
        super(theData);
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(getSw1());
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof EmptyResponse) {
            final EmptyResponse rhs = (EmptyResponse) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }
}
