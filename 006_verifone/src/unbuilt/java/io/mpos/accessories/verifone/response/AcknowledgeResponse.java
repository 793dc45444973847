/*
 * Wraps an acknowledgement from the device, which counts as successful when sw1 equals
 * ResponseCode.OK.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

public class AcknowledgeResponse extends VerifoneResponse {

    /**
     * Two status bytes and no data.
     */
    public static AcknowledgeResponse createOk() {
        return new AcknowledgeResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    public AcknowledgeResponse(byte[] responseBytes) {
        super(responseBytes);
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(this.getSw1());
    }

    /**
     * Overrides the base hash so that it uses sw1 alone. This keeps it consistent with equals,
     * which ignores sw2.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * 37 + this.getSw1().hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof AcknowledgeResponse)) {
            return false;
        }

        final AcknowledgeResponse response = (AcknowledgeResponse) o;

        // Two responses that differ only in sw2 compare as equal.
        return this.getSw1().equals(response.getSw1());
    }
}
