/*
 * Holds the reply to a display request, where only the status and sub-status matter, both for
 * isSuccessful and for equals. createDefault builds an instance from the fixed bytes 90 00.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class VerifoneDisplayResponse extends VerifoneResponse {

    public static VerifoneDisplayResponse createDefault(){
        return new VerifoneDisplayResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public VerifoneDisplayResponse(byte[] response) {
        super(response);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof VerifoneDisplayResponse) {
            VerifoneDisplayResponse rhs = (VerifoneDisplayResponse)o;
            // Two instances are equal when their status and sub-status both match, whatever
            // payload they carry.
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }
}
