/*
 * Represents an accessory reply that is expected to be an abort, and counts that abort as the
 * successful outcome.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

/**
 * Models a simple aborted response from the Verifone accessory.
 */

public class AbortedResponse extends VerifoneResponse {

    /**
     * Builds the reply with status byte 0x65 and sub-status 0x00 and no payload.
     */
    public static AbortedResponse aborted() {
        return new AbortedResponse(new byte[]{0x65, 0x00});
    }

    public AbortedResponse(byte[] data) {
        super(data);
    }

    @Override
    public boolean isSuccessful() {
        // Success here means the status decodes to EXECUTION_ABORTED, not to OK.
        return ResponseCode.EXECUTION_ABORTED.equals(getStatus());
    }


    /**
     * Compares only status and sub-status, matching the inherited hashCode, so any payload bytes
     * are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof AbortedResponse)) return false;

        AbortedResponse response = (AbortedResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
