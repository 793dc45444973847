/*
 * Represents an acknowledgement reply, judged successful when its status decodes to OK.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class AckResponse extends VerifoneResponse {

    /**
     * Builds the two-byte reply 0x90 0x00, which equals matches against any received reply with
     * the same two bytes.
     */
    public static AckResponse ok() {
        return new AckResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public AckResponse(byte[] data) {
        super(data);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    /**
     * The payload is ignored; status and sub-status decide equality, matching the inherited
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof AckResponse)) return false;

        AckResponse response = (AckResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
