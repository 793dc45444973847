/*
 * Wraps a device response that counts as successful when sw1 reports an aborted execution;
 * equality compares both status codes.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

public class AbortedResponse extends VerifoneResponse {

    /**
     * Builds a response of two status bytes with no data, so getData() returns an empty array.
     */
    public static AbortedResponse createAborted() {
        return new AbortedResponse(new byte[]{(byte) 0x65, (byte) 0x00});
    }

    public AbortedResponse(byte[] responseBytes) {
        super(responseBytes);
    }

    @Override
    public boolean isSuccess() {
        // Only sw1 is checked; sw2 can hold any value.
        return ResponseCode.EXECUTION_ABORTED.equals(this.getSw1());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof AbortedResponse)) {
            return false;
        }

        final AbortedResponse response = (AbortedResponse) o;

        // This matches the inherited hashCode, which also combines sw1 and sw2.
        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }
}
