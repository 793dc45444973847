/*
 * Cuts a reply payload into fixed slices at set offsets, of which getBlockA and getBlockD are
 * exposed.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class KeyDataResponse extends VerifoneResponse {

    private byte[] blockA;
    private byte[] blockB;
    private byte[] blockC;
    private byte[] blockD;


    public KeyDataResponse(byte[] data) {
        super(data);
        // A non-empty payload must hold at least 42 bytes, or an array copy throws; an empty
        // payload leaves all blocks null, and getBlockD then throws NullPointerException.
        if (getPayload().length > 0) {
            parseFields();
        }
    }

    private void parseFields() {
        // The slices overlap: A is bytes 0-31, B is bytes 0-15 and C is bytes 16-31, both inside
        // A, and D is bytes 32-41.
        blockA = new byte[32];
        System.arraycopy(getPayload(), 0, blockA, 0, blockA.length);
        blockB = new byte[16];
        System.arraycopy(getPayload(), 0, blockB, 0, blockB.length);
        blockC = new byte[16];
        System.arraycopy(getPayload(), 16, blockC, 0, blockC.length);
        blockD = new byte[10];
        System.arraycopy(getPayload(), 32, blockD, 0, blockD.length);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }

    public byte[] getBlockD() {
        return blockD.clone();
    }

    public byte[] getBlockA() {
        return blockA;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof KeyDataResponse)) return false;

        KeyDataResponse response = (KeyDataResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
