/*
 * Splits a response's data into a 32-byte block, the same block as two 16-byte halves, and a
 * 10-byte trailer. Success means sw1 equals ResponseCode.OK, and equality compares both status
 * codes.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

public class KeyDataResponse extends VerifoneResponse {
    private byte[] firstBlock16;

    private byte[] secondBlock16;

    private byte[] trailer10;

    private byte[] dataBlock32;

    public KeyDataResponse(final byte[] responseBytes) {
        super(responseBytes);
        // At least 42 data bytes (32 + 10) are needed; with fewer, every field stays null. Bytes
        // beyond the 42nd are ignored.
        if (getData().length >= 42) {
            splitFields();
        }
    }

    // The data starts with a 32-byte block (also kept as two 16-byte halves), followed by 10 more bytes.
    private void splitFields() {
        this.dataBlock32 = new byte[32];
        System.arraycopy(getData(), 0, this.dataBlock32, 0, 32);

        this.firstBlock16 = new byte[16];
        System.arraycopy(getData(), 0, this.firstBlock16, 0, 16);

        this.secondBlock16 = new byte[16];
        System.arraycopy(getData(), 16, this.secondBlock16, 0, 16);

        this.trailer10 = new byte[10];
        // The trailer starts right after the 32-byte block, so it holds data bytes 32 to 41.
        System.arraycopy(getData(), 32, this.trailer10, 0, 10);
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(this.getSw1());
    }

    /**
     * Returns a copy, so callers cannot change the stored trailer.
     */
    public byte[] getTrailer() {
        return this.trailer10.clone();
    }

    public byte[] getDataBlock() {
        return this.dataBlock32;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof KeyDataResponse)) {
            return false;
        }

        final KeyDataResponse response = (KeyDataResponse) o;

        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }
}
