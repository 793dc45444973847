/*
 * Splits a reply payload into a 20-byte first part and everything after it, keeping both as hex
 * strings.
 */
package io.mpos.accessories.verifone.messages.responses;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.specs.helper.ByteHelper;

public class KeyPairResponse extends VerifoneResponse {

    private String secondPart;
    private String firstPart;

    public static KeyPairResponse statusOk() {
        return new KeyPairResponse(new byte[]{(byte) 0x90, (byte) 0xF1});
    }


    public KeyPairResponse(byte[] data) {
        super(data);
        // Two bytes or fewer skip parsing and leave both strings null, as with statusOk(); three
        // to nineteen bytes make the copy throw.
        if (getPayload().length > 2) {
            parseParts();
        }
    }

    private void parseParts() {
        byte[] firstPart = new byte[20];
        System.arraycopy(getPayload(), 0, firstPart,0, firstPart.length);
        this.firstPart = ByteHelper.toHexShortString(firstPart);
        // The second part takes the rest of the payload: 30 bytes give a 10-byte second part, and
        // exactly 20 bytes give an empty one.
        byte[] secondPart = new byte[getPayload().length - firstPart.length];
        System.arraycopy(getPayload(), firstPart.length, secondPart,0, secondPart.length);
        this.secondPart = ByteHelper.toHexShortString(secondPart);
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof KeyPairResponse)) return false;

        KeyPairResponse response = (KeyPairResponse) o;

        return getStatus().equals(response.getStatus())
                && getSubStatus().equals(response.getSubStatus());
    }
}
