/*
 * Names the response codes that the callback classes compare against the first byte of a device
 * message, including callback markers and the PIN digit range 0x98 to 0x9E, and maps raw bytes
 * back to constants.
 */
package io.mpos.accessories.verifone.messages;

public enum ResponseCode {
    //standard responses
    OK((byte)0x90),

    EMV_ERROR((byte)0x94),

    TAG_ERROR((byte)0x62),

    TAG_LEN_ERROR((byte)0x63),

    EXECUTION_ERROR((byte)0x64),

    EXECUTION_ABORTED((byte)0x65),

    EXECUTION_TIMEOUT((byte)0x66),

    MSG_LENGTH_ERROR((byte)0x67),

    UNKNOWN_INS((byte)0x6d),

    UNKNOWN_CLA((byte)0x6e),

    STANDARD_SYSTEM_ERROR((byte)0x6f),

    CALLBACK_COMMAND((byte)0x91),

    CALLBACK_RESPONSE((byte)0x92),

    //Pin Callback responses
    PIN_DIGITS_0((byte)0x98),
    PIN_DIGITS_1((byte)0x99),
    PIN_DIGITS_2((byte)0x9A),
    PIN_DIGITS_3((byte)0x9B),
    PIN_DIGITS_4((byte)0x9C),
    PIN_DIGITS_5((byte)0x9D),
    PIN_DIGITS_6((byte)0x9E),

    NOT_RECOGNIZED((byte)0xff)
    ;

    private byte value;

    private ResponseCode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order, and since no two share a byte at most one can
     * match. Any byte not listed, such as 0x00, yields NOT_RECOGNIZED, the same result that 0xFF
     * itself gives.
     */
    public static ResponseCode fromValue(byte value) {
        for (ResponseCode c : values()) {
            if (value == c.getValue())
                return c;
        }

        return NOT_RECOGNIZED;
    }
}
