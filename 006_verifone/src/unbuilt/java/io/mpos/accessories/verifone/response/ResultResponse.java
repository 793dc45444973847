/*
 * Represents a reply that carries only status words: success means sw1 equals ResponseCode.OK, and
 * equality needs both sw1 and sw2 to match.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

public class ResultResponse extends VerifoneResponse {

    /**
     * Builds an instance from the bytes 0x90, 0x00, with nothing further to parse.
     */
    public static ResultResponse createResetRequest() {
        return new ResultResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    public ResultResponse(byte[] theData) {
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
        } else if (obj != null && obj instanceof ResultResponse) {
            final ResultResponse rhs = (ResultResponse) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }
}
