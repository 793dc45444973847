/*
 * Splits a reply payload into a fixed 20-byte first part, a middle part of variable length and a
 * final byte. The two parts are kept as hex strings and the last byte as unsigned decimal text.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.specs.helper.ByteHelper;

public class KeyInfoResponse extends VerifoneResponse {

    private String secondPart;
    private String firstPart;
    private String lastByte;

    public static KeyInfoResponse statusOk() {
        return new KeyInfoResponse(new byte[]{(byte) 0x90, (byte) 0xF1});
    }


    public KeyInfoResponse(byte[] data) {
        super(data);
        // Only payloads longer than two bytes are parsed, yet parsing needs at least 21 bytes;
        // shorter ones make the copy or the array allocation throw, and unparsed replies leave all
        // three strings null.
        if (getPayload().length > 2) {
            parseParts();
        }
    }

    private void parseParts() {
        byte[] firstPart = new byte[20];
        System.arraycopy(getPayload(), 0, firstPart,0, firstPart.length);
        this.firstPart = ByteHelper.toHexShortString(firstPart);
        // Example: a 25-byte payload gives a first part of bytes 0-19, a second part of bytes
        // 20-23 (25 - 20 - 1 = 4 bytes), and byte 24 as the last byte.
        byte[] secondPart = new byte[getPayload().length - firstPart.length - 1]; // last byte is read separately
        System.arraycopy(getPayload(), firstPart.length, secondPart,0, secondPart.length);
        this.secondPart = ByteHelper.toHexShortString(secondPart);
        // Masking with 0xFF reads the byte as unsigned, so 0xF1 becomes "241" rather than "-15".
        this.lastByte = String.valueOf(0xFF & getPayload()[getPayload().length - 1]);
    }

    @Override
    public boolean isSuccessful() {
        return ResponseCode.OK.equals(getStatus());
    }


    public String getSecondPart() {
        return secondPart;
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getLastByte() {
        return lastByte;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof KeyInfoResponse)) return false;

        KeyInfoResponse response = (KeyInfoResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
