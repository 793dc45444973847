/*
 * Maps the status byte of a reader response to named codes, with NOT_RECOGNIZED as the fallback
 * for any byte not listed.
 */
package io.mpos.accessories.verifone.protocol;

public enum ResponseCode {
    OK((byte) 0x90),
    EMV_ERROR((byte) 0x94),
    TAG_ERROR((byte) 0x62),
    TAG_LEN_ERROR((byte) 0x63),
    EXECUTION_ERROR((byte) 0x64),
    EXECUTION_ABORTED((byte) 0x65),
    EXECUTION_TIMEOUT((byte) 0x66),
    MSG_LENGTH_ERROR((byte) 0x67),
    UNKNOWN_INS((byte) 0x6D),
    UNKNOWN_CLA((byte) 0x6E),
    STANDARD_SYSTEM_ERROR((byte) 0x6F),
    CALLBACK_COMMAND((byte) 0x91),
    CALLBACK_RESPONSE((byte) 0x92),
    PIN_DIGITS_0((byte) 0x98),
    PIN_DIGITS_1((byte) 0x99),
    PIN_DIGITS_2((byte) 0x9A),
    PIN_DIGITS_3((byte) 0x9B),
    PIN_DIGITS_4((byte) 0x9C),
    PIN_DIGITS_5((byte) 0x9D),
    PIN_DIGITS_6((byte) 0x9E),
    NOT_RECOGNIZED((byte) 0xFF);

    private byte code;

    ResponseCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order and returns the first match. Both sides are signed
     * bytes, so codes above 0x7F, such as 0x90, still compare equal. An unlisted byte, for example
     * 0x00, yields NOT_RECOGNIZED.
     */
    public static ResponseCode fromCode(byte code) {
        for (ResponseCode responseCode : ResponseCode.values()) {
            if (code == responseCode.getCode()) {
                return responseCode;
            }
        }

        return NOT_RECOGNIZED;
    }
}
