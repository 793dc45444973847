/*
 * Renders the whole data part of a response as one hex string via ByteHelper.toHexShortString.
 * Success means sw1 equals ResponseCode.OK.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.specs.helper.ByteHelper;

public class HexDataResponse extends VerifoneResponse {
    public static HexDataResponse createSample() {
        // Status bytes only, so getHexData returns null.
        return new HexDataResponse(new byte[]{(byte) 0x90, 0x00});
    }

    private String hexData;

    public HexDataResponse(final byte[] resultBytes) {
        super(resultBytes);

        // Only data of more than two bytes is converted; with zero to two bytes, hexData stays
        // null. The count excludes the two status bytes, which the base constructor has already
        // removed.
        if (getData().length > 2) {
            parseHex();
        }
    }

    private void parseHex() {
        this.hexData = ByteHelper.toHexShortString(getData());
    }


    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(this.getSw1());
    }

    public String getHexData() {
        return hexData;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof HexDataResponse)) {
            return false;
        }

        final HexDataResponse response = (HexDataResponse) o;

        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }
}
