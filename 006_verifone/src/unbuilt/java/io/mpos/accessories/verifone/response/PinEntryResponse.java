package io.mpos.accessories.verifone.response;

import io.mpos.accessories.verifone.protocol.ResponseCode;
import io.mpos.accessories.verifone.protocol.ResultCode;
import io.mpos.specs.helper.ByteHelper;

/**
 * Command execution response, structured plain for both success and failure.
 */
public class PinEntryResponse extends VerifoneResponse {

    private String keySerialNumber;
    private String pinData;

    public static PinEntryResponse createPinRequest() {
        return new PinEntryResponse(new byte[]{(byte) 0x90, (byte) 0x00});
    }

    /**
     * The fields are parsed only when there are at least 18 data bytes: 8 for the key serial
     * number and 10 for the PIN data. Shorter data, such as the two bytes of createPinRequest,
     * leaves both getters returning null.
     */
    public PinEntryResponse(byte[] theData) {
        super(theData);
        final int dataLength = getData().length;
        if (dataLength >= 18) {
            parseFields();
        }
    }

    private void parseFields() {
        byte[] subBlock = new byte[8];
        // Bytes 0 to 7 and 8 to 17 are copied apart. With exactly 18 bytes, that gives 16 and 20
        // hex characters.
        System.arraycopy(getData(), 0, subBlock, 0, 8);
        keySerialNumber = ByteHelper.toHexShortString(subBlock);
        subBlock = new byte[10];
        System.arraycopy(getData(), 8, subBlock, 0, 10);
        pinData = ByteHelper.toHexShortString(subBlock);
    }

    /**
     * @return Key serial number, taken from the first 8 bytes of the data part as hex string
     */
    public String getKeySerialNumber() {
        return keySerialNumber;
    }

    /**
     * @return PIN data, taken from byte 9 to 18 of the data part as hex string
     */
    public String getPinData() {
        return pinData;
    }

    @Override
    public boolean isSuccess() {
        return ResponseCode.OK.equals(getSw1());
    }

    /**
     * @return If status code is PIN_ABORT
     */
    public boolean isPinAborted() {
        return getSw1().equals(ResponseCode.EXECUTION_ERROR) &&
                getSw2().equals(ResultCode.PIN_ABORT);
    }

    /**
     * @return If status code is PIN_TIMEOUT
     */
    public boolean isPinTimeout() {
        return getSw1().equals(ResponseCode.EXECUTION_ERROR) &&
                getSw2().equals(ResultCode.PIN_TIMEOUT);
    }

    /**
     * Equality compares only SW1 and SW2, so two answers with different PIN data and KSN are
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof PinEntryResponse) {
            final PinEntryResponse rhs = (PinEntryResponse) obj;
            result = getSw1().equals(rhs.getSw1())
                    && getSw2().equals(rhs.getSw2());
        }
        return result;
    }
}
