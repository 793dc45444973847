/*
 * Wraps a reply that needs no data parsing. It succeeds when sw1 equals ResponseCode.OK and equals
 * another reply when both status codes match.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

public class GenericResponse extends VerifoneResponse {
    public static GenericResponse createOk() {
        // Builds a reply of two status bytes only, so getData() returns an empty array.
        return new GenericResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    public GenericResponse(byte[] responseBytes) {
        super(responseBytes);
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(this.getSw1());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof GenericResponse)) {
            return false;
        }

        final GenericResponse response = (GenericResponse) o;

        return this.getSw1().equals(response.getSw1())
                && this.getSw2().equals(response.getSw2());
    }
}
