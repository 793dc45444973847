/*
 * Represents an event reply with no parsed payload. isSuccessful checks the status alone, while
 * equals also requires the sub-status to match. createDefault builds an instance from the fixed
 * bytes 90 00.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class VerifoneEventResponse extends VerifoneResponse {

    public static VerifoneEventResponse createDefault(){
        return new VerifoneEventResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public VerifoneEventResponse(byte[] response) {
        super(response);
    }

    @Override
    public boolean isSuccessful() {
        // A mismatched sub-status does not stop this from reporting success.
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof VerifoneEventResponse) {
            VerifoneEventResponse rhs = (VerifoneEventResponse)o;
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }
}
