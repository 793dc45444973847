/*
 * Extracts a buffer size and a timeout from the reader's data part in the constructor, keeping
 * 1024 and 1000 when the length matches neither of the two layouts handled.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

import java.nio.ByteBuffer;

/**
 * Command execution response, structured plain for both success and failure.
 */
public class LimitsResponse extends VerifoneResponse {

    private int bufferSize = 1024;
    private int timeoutMillis = 1000;

    public static LimitsResponse createLimitsRequest() {
        return new LimitsResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    public LimitsResponse(byte[] theData) {
        super(theData);
        parseLimits();
    }

    private void parseLimits() {
        byte[] limits;
        // Byte 0 is skipped. A 5-byte data part reads bytes 3-4 as the timeout and falls through
        // to read bytes 1-2 as the buffer size; a 3-byte one reads only the buffer size. {0x00,
        // 0x04, 0x00, 0x03, 0xE8} gives 1024 and 1000; getShort is big-endian and signed.
        switch (getData().length - 1) {
            case 4:
                limits = new byte[2];
                limits[0] = getData()[3];
                limits[1] = getData()[4];
                timeoutMillis = ByteBuffer.wrap(limits).getShort();
                // falls through: the buffer size is read in both cases
            case 2:
                limits = new byte[2];
                limits[0] = getData()[1];
                limits[1] = getData()[2];
                bufferSize = ByteBuffer.wrap(limits).getShort();
            default:
                break;
        }
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(getSw1());
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof LimitsResponse) {
            final LimitsResponse rhs = (LimitsResponse) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }

}
