/*
 * Represents a reply judged successful when its status decodes to OK; any payload is kept by the
 * base class but not read here.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class OkResponse extends VerifoneResponse {

    public static OkResponse ok() {
        return new OkResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public OkResponse(byte[] data) {
        super(data);
    }


    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    /**
     * Equality uses status and sub-status only, matching the inherited hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof OkResponse)) return false;

        OkResponse response = (OkResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }

}
