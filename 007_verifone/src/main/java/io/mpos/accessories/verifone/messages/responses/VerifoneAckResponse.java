/*
 * Carries an acknowledgement reply with no parsed payload. Success and equality rest on the status
 * and sub-status that the base class extracts, and two factories build instances from fixed bytes.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class VerifoneAckResponse extends VerifoneResponse {

    public static VerifoneAckResponse createDefault(){
        return new VerifoneAckResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public static VerifoneAckResponse createAlternate(){
        // This second fixed frame is 94 03. Whether it counts as successful depends on how the
        // base class maps it to a status.
        return new VerifoneAckResponse(new byte[]{(byte) 0x94, 0x03});
    }

    public VerifoneAckResponse(byte[] response) {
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
        } else if(o != null && o instanceof VerifoneAckResponse) {
            VerifoneAckResponse rhs = (VerifoneAckResponse)o;
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }
}
