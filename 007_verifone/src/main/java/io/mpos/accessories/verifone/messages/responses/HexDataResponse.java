/*
 * Keeps a reply's payload as a hex string for callers, with success decided by the status byte.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.specs.helper.ByteHelper;

public class HexDataResponse extends VerifoneResponse {

    private String hexData;

    public static HexDataResponse statusOk() {
        return new HexDataResponse(new byte[]{(byte) 0x90, 0x00});
    }


    public HexDataResponse(byte[] data) {
        super(data);
        // Payloads of one or two bytes are treated like no payload: hexData stays null, and only
        // three or more bytes produce a string.
        if (getPayload().length > 2) {
            parseHexData();
        }
    }

    private void parseHexData() {
       this.hexData = ByteHelper.toHexShortString(getPayload());
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    /**
     * Returns null for statusOk() and for any payload shorter than three bytes.
     */
    public String getHexData() {
        return hexData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof HexDataResponse)) return false;

        HexDataResponse response = (HexDataResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
