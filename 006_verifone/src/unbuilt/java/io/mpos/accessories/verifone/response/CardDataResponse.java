/*
 * Parses a card data response. When the data is longer than 20 bytes, it splits into a 20-byte
 * leading block, a middle block and one trailing byte, each kept as a string. Success means sw1
 * equals ResponseCode.OK, and equality compares only the status codes.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.specs.helper.ByteHelper;

public class CardDataResponse extends VerifoneResponse {
    /**
     * Carries no data, so all three fields stay null.
     */
    public static CardDataResponse createSample() {
        return new CardDataResponse(new byte[]{(byte) 0x90, (byte) 0xf1});
    }

    private String firstHex;

    private String remainderHex;

    private String lastByte;

    public CardDataResponse(final byte[] resultBytes) {
        super(resultBytes);

        // With 20 or fewer data bytes nothing is split and every getter returns null. More than 20
        // bytes guarantees that a last byte exists.
        if (getData().length > 20) {
            splitFields();
        }
    }

    private void splitFields() {

        final byte[] firstBytes = new byte[20];

        System.arraycopy(getData(), 0, firstBytes, 0, 20);

        this.firstHex = ByteHelper.toHexShortString(firstBytes);

        // Example: 25 data bytes give 25 - 20 - 1 = 4 middle bytes, at indexes 20 to 23, because
        // the last byte is kept apart.
        final byte[] remainder = new byte[getData().length - 20 - 1];

        System.arraycopy(getData(), 20, remainder, 0, remainder.length);

        this.remainderHex = ByteHelper.toHexShortString(remainder);
        // Masking with 0xFF makes the byte print as an unsigned decimal, so 0xF1 becomes "241"
        // instead of "-15".
        this.lastByte = String.valueOf(getData()[getData().length - 1] & 0xFF);
    }


    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(this.getSw1());
    }

    public String getRemainderHex() {
        return remainderHex;
    }

    public String getFirstHex() {
        return firstHex;
    }

    public String getLastByte() {
        return lastByte;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof CardDataResponse)) {
            return false;
        }

        final CardDataResponse response = (CardDataResponse) o;

        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }
}
