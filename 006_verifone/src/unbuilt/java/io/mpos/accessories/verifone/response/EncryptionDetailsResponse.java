/*
 * Reports whether the reader returned encryption details: isSuccess checks sw1, and
 * getEncryptionDetailsState derives a state from whether any data bytes came back.
 */
package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.shared.accessories.EncryptionDetailsState;

/**
 * Command execution response, structured plain for both success and failure.
 */
public class EncryptionDetailsResponse extends VerifoneResponse {

    /**
     * Builds an instance from the bytes 0x90, 0x00.
     */
    public static EncryptionDetailsResponse createEncryptionDetails() {
        return new EncryptionDetailsResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    public EncryptionDetailsResponse(byte[] theData) {
        super(theData);
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(getSw1());
    }

    public EncryptionDetailsState getEncryptionDetailsState() {
        // The result depends only on the data length, not on the status words: any data gives
        // READY and an empty data part gives ERROR, so a failed reply that carries data still
        // reads as READY.
        EncryptionDetailsState encryptionDetailsState = EncryptionDetailsState.ERROR;
        if (getData().length != 0) {
            encryptionDetailsState = EncryptionDetailsState.READY;
        }
        return encryptionDetailsState;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof EncryptionDetailsResponse) {
            final EncryptionDetailsResponse rhs = (EncryptionDetailsResponse) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }
}
