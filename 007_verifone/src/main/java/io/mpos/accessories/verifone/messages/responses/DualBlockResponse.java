/*
 * Splits a reply payload into two 16-byte blocks and can join them back into one 32-byte array.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class DualBlockResponse extends VerifoneResponse {

    private byte[] blockOne;
    private byte[] blockTwo;


    public DualBlockResponse(byte[] data) {
        super(data);
        // An empty payload leaves both blocks null, so getCombinedData then throws
        // NullPointerException; a non-empty payload shorter than 32 bytes makes the copy throw.
        if (getPayload().length > 0) {
            parseBlocks();
        }
    }

    private void parseBlocks() {
        blockOne = new byte[16];
        System.arraycopy(getPayload(), 0, blockOne, 0, blockOne.length);
        blockTwo = new byte[16];
        // Bytes past offset 31 are dropped: a 40-byte payload gives blocks of bytes 0-15 and
        // 16-31, and its last 8 bytes are not kept.
        System.arraycopy(getPayload(), 16, blockTwo, 0, blockTwo.length);
    }

    public byte[] getCombinedData() {
        byte[] combined = new byte[blockOne.length + blockTwo.length];
        System.arraycopy(blockOne, 0, combined, 0, blockOne.length);
        System.arraycopy(blockTwo, 0, combined, blockOne.length, blockTwo.length);
        return combined;
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof DualBlockResponse)) return false;

        DualBlockResponse response = (DualBlockResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
