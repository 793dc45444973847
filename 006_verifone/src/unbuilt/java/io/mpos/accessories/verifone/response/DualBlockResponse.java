/*
 * Splits the first 32 data bytes of a response into two 16-byte blocks. Success means sw1 equals
 * ResponseCode.OK, and equality compares only the status codes.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

public class DualBlockResponse extends VerifoneResponse {
    private byte[] firstBlock;

    private byte[] secondBlock;


    public DualBlockResponse(final byte[] responseBytes) {
        super(responseBytes);
        // With fewer than 32 data bytes both blocks stay null; any bytes beyond the first 32 are
        // ignored.
        if (getData().length >= 32) {
            splitBlocks();
        }
    }

    private void splitBlocks() {
        this.firstBlock = new byte[16];
        System.arraycopy(getData(), 0, this.firstBlock, 0, 16);

        this.secondBlock = new byte[16];
        // The second block starts at offset 16, so it holds data bytes 16 to 31.
        System.arraycopy(getData(), 16, this.secondBlock, 0, 16);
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
        if (o == null || !(o instanceof DualBlockResponse)) {
            return false;
        }

        final DualBlockResponse response = (DualBlockResponse) o;

        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }
}
