/*
 * Represents an OK-style reply whose sub-status may carry a flag, so that 0x90 0x00 and 0x90 0x04
 * can be told apart.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;

public class FlaggedOkResponse extends VerifoneResponse {
    public static FlaggedOkResponse ok() {
        return new FlaggedOkResponse(new byte[]{(byte) 0x90, 0x00});
    }

    /**
     * Shares its first byte with ok(), so isSuccessful gives the same answer for both; only the
     * sub-status differs.
     */
    public static FlaggedOkResponse okFlagged() {
        return new FlaggedOkResponse(new byte[]{(byte) 0x90, 0x04});
    }

    public FlaggedOkResponse(byte[] data) {
        super(data);
    }


    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    /**
     * Sub-status is compared as well, so ok() and okFlagged() are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof FlaggedOkResponse)) return false;

        FlaggedOkResponse response = (FlaggedOkResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }

}
