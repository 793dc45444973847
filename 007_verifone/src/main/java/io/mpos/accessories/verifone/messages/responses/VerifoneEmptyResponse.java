/*
 * Wraps a reply whose content is not parsed at all. Success needs the OK status, and two instances
 * are equal when their status and sub-status both match.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class VerifoneEmptyResponse extends VerifoneResponse {

    public VerifoneEmptyResponse(byte[] response) {
        super(response);
    }

    @Override
    public boolean isSuccessful() {
        // The sub-status is not consulted for success.
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof VerifoneEmptyResponse) {
            VerifoneEmptyResponse rhs = (VerifoneEmptyResponse)o;
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }
}
