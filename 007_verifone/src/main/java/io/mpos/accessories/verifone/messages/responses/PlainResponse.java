/*
 * Represents a reply whose payload is not read, judged successful when its status decodes to OK.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class PlainResponse extends VerifoneResponse {

    /**
     * Builds the two-byte reply 0x90 0x00 with no payload.
     */
    public static PlainResponse ok() {
        return new PlainResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public PlainResponse(byte[] data) {
        super(data);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }

    /**
     * The payload is ignored; status and sub-status decide equality, in line with the inherited
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof PlainResponse)) return false;

        PlainResponse response = (PlainResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
