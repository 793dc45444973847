/*
 * Holds a status-word reply with two factories that differ only in their input bytes; isSuccess
 * checks sw1 alone, and equals compares sw1 and sw2.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;

/**
 * Command execution response, structured plain for both success and failure.
 */
public class StatusResponse2 extends VerifoneResponse {

    public static StatusResponse2 createStatusRequest() {
        return new StatusResponse2(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    /**
     * Passes 0x94, 0x03 rather than the 0x90, 0x00 used by createStatusRequest; whether isSuccess
     * holds depends on how the base class maps these bytes to sw1.
     */
    public static StatusResponse2 createVersionRequest() {
        return new StatusResponse2(new byte[]{(byte) 0x94, (byte) 0x03});
    }

    public StatusResponse2(byte[] theData) {
        super(theData);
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
        } else if (obj != null && obj instanceof StatusResponse2) {
            final StatusResponse2 rhs = (StatusResponse2) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }
}
