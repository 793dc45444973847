/*
 * Represents a PIN-entry progress callback whose first byte lies in the PIN status range of
 * ResponseCode. The constructor validates that byte and keeps it as status. getPinDigits subtracts
 * the start of the range to give a digit count. isPinEntryCompleted also requires the second
 * status word to be the completed result code. Equality compares both status words.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.ResultCode;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class PinCallback extends VerifoneResponse
{
    byte status;

    /**
     * The first byte must differ from OK and lie between PIN_DIGITS_0 and NOT_RECOGNIZED
     * inclusive; only serialized[0] is read.
     */
    public static boolean hasPinHeader(byte[] serialized) {
        boolean assertOK = serialized[0] != ResponseCode.OK.getCode();
        boolean assertCH = serialized[0] >= ResponseCode.PIN_DIGITS_0.getCode()
                && serialized[0] <= ResponseCode.NOT_RECOGNIZED.getCode();
        return assertOK && assertCH;
    }

    /**
     * Builds an instance from a fixed two-byte form whose first byte has to pass hasPinHeader, or
     * the constructor throws.
     */
    public static PinCallback create() {
        return new PinCallback(new byte[]{(byte)0x98, (byte)0x08});
    }

    public PinCallback(byte[] serialized) {
        super(serialized);

        if (!hasPinHeader(serialized)) {
            throw new IllegalArgumentException("Serialized form of response doesn't represent a PIN Callback!");
        }
        // Kept as the raw byte so that getPinDigits can offset it.
        status = serialized[0];
    }

    @Override
    public boolean isSuccess() {
        // any status word in the PIN callback range counts as success
        return getSw1().getCode() >= ResponseCode.PIN_DIGITS_0.getCode()
                && getSw1().getCode() <= ResponseCode.NOT_RECOGNIZED.getCode();
    }

    public boolean isPinEntryCompleted() {
        return isSuccess() && ResultCode.PIN_ENTRY_COMPLETED.equals(getSw2());
    }

    /**
     * Offsets the status from the start of the range: a status equal to PIN_DIGITS_0 plus 4 gives
     * 4.
     */
    public int getPinDigits() {
        return this.status - ResponseCode.PIN_DIGITS_0.getCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof PinCallback)) {
            return false;
        }
        PinCallback otherResponse = (PinCallback)other;
        // Both status words must match, so callbacks at different PIN stages are not equal.
        return this.getSw1().equals(otherResponse.getSw1())
                && this.getSw2().equals(otherResponse.getSw2());
    }
}
