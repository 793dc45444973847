/*
 * Wraps the device's reply to a selection. It succeeds when sw1 equals ResponseCode.OK and is
 * compared on both status codes.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

public class SelectionResponse extends VerifoneResponse {
    public static SelectionResponse createOk() {
        return new SelectionResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    /**
     * Uses the same first byte as createOk but a different second byte. Both report success, yet
     * the two are not equal, because equals also compares sw2.
     */
    public static SelectionResponse createOkWithFlag() {
        return new SelectionResponse(new byte[]{(byte) 0x90, (byte) 0x04});
    }

    public SelectionResponse(byte[] responseBytes) {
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
        if (o == null || !(o instanceof SelectionResponse)) {
            return false;
        }

        final SelectionResponse response = (SelectionResponse) o;

        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }
}
