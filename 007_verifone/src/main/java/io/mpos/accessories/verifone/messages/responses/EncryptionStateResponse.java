/*
 * Wraps a reply whose only derived meaning is whether encryption is ready: any payload counts as
 * ready, and none counts as an error. The status drives success, and status plus sub-status drive
 * equality.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.shared.accessories.EncryptionDetailsState;

public class EncryptionStateResponse extends VerifoneResponse {

    /**
     * Builds an instance straight from the fixed bytes 90 00.
     */
    public static EncryptionStateResponse createDefault(){
        return new EncryptionStateResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public EncryptionStateResponse(byte[] response) {
        super(response);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(this.getStatus());
    }

    public EncryptionDetailsState getEncryptionState(){
        // Only the payload length is checked, not its content, so even a one-byte payload yields
        // READY.
        return this.getPayload().length == 0 ? EncryptionDetailsState.ERROR : EncryptionDetailsState.READY;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && o instanceof EncryptionStateResponse) {
            EncryptionStateResponse rhs = (EncryptionStateResponse)o;
            return this.getStatus().equals(rhs.getStatus()) && this.getSubStatus().equals(rhs.getSubStatus());
        } else {
            return false;
        }
    }
}
