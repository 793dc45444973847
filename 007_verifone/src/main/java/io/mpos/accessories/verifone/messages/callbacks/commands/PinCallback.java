/*
 * Wraps a PIN-entry progress callback whose first byte carries the digit count, counting up from
 * 0x98 for no digits, and whose sub-status tells where entry stands.
 */
package io.mpos.accessories.verifone.messages.callbacks.commands;

import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.StatusCode;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class PinCallback extends VerifoneResponse {

    byte code;

    public static boolean isValid(byte[] data) {
        boolean isNotOK = data[0] != ResponseCode.OK.getValue();
        // Java bytes are signed, so 0x98 is -104 and 0xFF is -1, and this signed range test
        // accepts first bytes 0x98 through 0xFF.
        boolean isValidPINCode = data[0] >= ResponseCode.PIN_DIGITS_0.getValue() &&
                data[0] <= ResponseCode.NOT_RECOGNIZED.getValue();
        return isNotOK && isValidPINCode;
    }

    public static PinCallback create() {
        return new PinCallback(new byte[] { ResponseCode.PIN_DIGITS_0.getValue(),
                StatusCode.PIN_ENTRY_STARTED.getValue()});
    }

    public PinCallback(byte[] data) {
        super(data);

        if (!isValid(data))
            throw new IllegalArgumentException("Serialized form of response doesn't " +
                    "represent a PIN Callback!");

        code = data[0];
    }

    @Override
    public boolean isSuccessful() {
        return getStatus().getValue() >= ResponseCode.PIN_DIGITS_0.getValue() &&
                getStatus().getValue() <= ResponseCode.NOT_RECOGNIZED.getValue();
    }

    public boolean isPinEntryCompleted() {
        return isSuccessful() && StatusCode.PIN_ENTRY_COMPLETED.equals(getSubStatus());
    }

    public int getDigitCount() {
        // Signed subtraction from 0x98: a first byte of 0x9B is -101, and -101 minus -104 gives 3
        // digits.
        return code - ResponseCode.PIN_DIGITS_0.getValue();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof PinCallback)) return false;

        PinCallback that = (PinCallback) o;
        // Equality here also compares the sub-status, so two callbacks with the same digit count
        // but at different entry stages are not equal.
        return (this.getStatus().equals(that.getStatus()) && this.getSubStatus().equals(that.getSubStatus()));
    }
}
