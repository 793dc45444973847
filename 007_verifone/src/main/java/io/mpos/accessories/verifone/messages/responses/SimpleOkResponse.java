/*
 * Represents a reply judged only by its status code, which counts as success when it decodes to
 * OK.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class SimpleOkResponse extends VerifoneResponse {

    public static SimpleOkResponse ok() {
        return new SimpleOkResponse(new byte[]{(byte) 0x90, 0x00});
    }

    public SimpleOkResponse(byte[] data) {
        super(data);
    }

    /**
     * Leaves sub-status out of the hash so it stays consistent with equals, which also ignores it.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + getStatus().hashCode();
        return result;
    }

    /**
     * Two replies with the same status but different sub-status, such as 0x90 0x00 and 0x90 0x04,
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof SimpleOkResponse)) return false;

        SimpleOkResponse response = (SimpleOkResponse) o;

        return getStatus().equals(response.getStatus());
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }
}
