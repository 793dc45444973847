/*
 * Represents a reply whose content is not parsed, judged successful when its status decodes to OK.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class EmptyResponse extends VerifoneResponse {

    /**
     * Builds the two-byte reply 0x90 0x00 without a payload.
     */
    public static EmptyResponse ok() {
        return new EmptyResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public EmptyResponse(byte[] data) {
        super(data);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    /**
     * Any payload is ignored; only status and sub-status decide equality, as in the inherited
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof EmptyResponse)) return false;

        EmptyResponse response = (EmptyResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
