/*
 * Parses a response whose data, when at least 20 bytes long, splits into the first 20 bytes and
 * everything after them. Both parts are rendered as hex strings by ByteHelper.toHexShortString.
 * Success means sw1 equals ResponseCode.OK.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.specs.helper.ByteHelper;

public class CardIdentifierResponse extends VerifoneResponse {
    /**
     * Carries no data, so both hex fields stay null.
     */
    public static CardIdentifierResponse createSample() {
        return new CardIdentifierResponse(new byte[]{(byte) 0x90, (byte) 0xf1});
    }

    private String firstHex;

    private String remainderHex;

    public CardIdentifierResponse(final byte[] resultBytes) {
        super(resultBytes);

        // Exactly 20 data bytes still trigger the split and leave a zero-length remainder; fewer
        // leave both fields null.
        if (getData().length >= 20) {
            splitFields();
        }
    }

    private void splitFields() {

        final byte[] firstBytes = new byte[20];

        System.arraycopy(getData(), 0, firstBytes, 0, 20);

        this.firstHex = ByteHelper.toHexShortString(firstBytes);

        // Example: 26 data bytes give a 6-byte remainder at indexes 20 to 25, and no byte is held
        // back.
        final byte[] remainder = new byte[getData().length - 20];

        System.arraycopy(getData(), 20, remainder, 0, remainder.length);

        this.remainderHex = ByteHelper.toHexShortString(remainder);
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


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof CardIdentifierResponse)) {
            return false;
        }

        final CardIdentifierResponse response = (CardIdentifierResponse) o;

        return this.getSw1().equals(response.getSw1()) && this.getSw2().equals(response.getSw2());
    }
}
