/*
 * Maps the one-byte result codes of the PIN pad protocol to named constants and back. Some bytes
 * are shared: 0xE0 and 0xF0 each belong to one early status constant and one EMV constant.
 * fromCode resolves a shared byte to the EMV constant, so the early ones only appear when used
 * directly.
 */
package io.mpos.accessories.verifone.protocol;

public enum ResultCode {
    /**
     * fromCode never returns this constant, because EMV_APP_BLOCKED also uses 0xF0 and is found
     * first.
     */
    UNIT_TAMPERED((byte) 0xF0),
    NO_DUKPT_KEYS_LOADED((byte) 0xE0),
    LOW_BATTERY((byte) 0xD0),
    EXCESSIVE_PIN_REQUEST((byte) 0x6F),
    CMAC_MISSING_1((byte) 0xB0),
    CMAC_MISSING_2((byte) 0xB1),
    CMAC_MISSING_3((byte) 0xB2),
    ENCRYPTION_ERROR((byte) 0xB4),
    ENCRYPTION_LENGTH_ERROR((byte) 0xB5),
    ENCRYPTION_MISSING_ERROR((byte) 0xB6),
    DECRYPTION_ERROR((byte) 0xB8),
    DECRYPTION_LENGTH_ERROR((byte) 0xB9),
    DECRYPTION_MISSING_ERROR((byte) 0xBA),
    EMV_OK((byte) 0x00),
    EMV_NOAPP((byte) 0xE0),
    EMV_ARQC((byte) 0xE2),
    EMV_TC((byte) 0xE3),
    EMV_AAC((byte) 0xE4),
    EMV_AAR((byte) 0xE5),
    EMV_PARAM((byte) 0xE6),
    EMV_CARDERR((byte) 0xE7),
    EMV_BADAPP((byte) 0xE8),
    EMV_CVM((byte) 0xE9),
    EMV_ABORT((byte) 0xEA),
    EMV_ECCASH((byte) 0xEB),
    EMV_CARDERR_FORMAT((byte) 0xEC),
    EMV_INTERNAL((byte) 0xED),
    EMV_ONLINE_PIN_RETRY((byte) 0xEE),
    EMV_SAVE_ERROR((byte) 0xEF),
    EMV_APP_BLOCKED((byte) 0xF0),
    EMV_READ_ERR((byte) 0xF1),
    EMV_ERR_HSM((byte) 0xF2),
    EMV_TLV_BUILD_ERR((byte) 0xF3),
    EMV_FALLBACK((byte) 0xF4),
    EMV_ONL_PIN_REPEAT((byte) 0xF5),
    EMV_MAND_ELEM_MISSING((byte) 0xF6),
    EMV_INV_TERM_CAP((byte) 0xF7),
    EMV_REFERRAL((byte) 0xF8),
    PIN_ENTRY_STARTED((byte) 0x08),
    PIN_ENTRY_COMPLETED((byte) 0x07),
    PIN_NO_DIGIT((byte) 0x70),
    PIN_DIGIT_ENTERED((byte) 0x71),
    PIN_DIGIT_DELETED((byte) 0x72),
    PIN_ABORT((byte) 0x05),
    PIN_TIMEOUT((byte) 0x0C),
    /**
     * Also the fallback for any byte without a constant, so a raw 0xFF and an unknown byte look
     * the same.
     */
    NOT_RECOGNIZED((byte) 0xFF);

    private byte code;

    ResultCode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    /**
     * Takes a signed byte, so an int literal such as 0xF0 must be cast first.
     */
    public static ResultCode fromCode(byte code) {
        // from the end: E0 and F0 stand for a PED and an EMV code, and the EMV one, declared later, is meant
        ResultCode[] resultCodes = ResultCode.values();
        // Declaration order decides shared bytes. For 0xE0, EMV_NOAPP is reached before
        // NO_DUKPT_KEYS_LOADED, so moving constants changes results.
        for (int i = resultCodes.length - 1; i >= 0; i--) {
            if (code == resultCodes[i].getCode()) {
                return resultCodes[i];
            }
        }

        // Reached for bytes such as 0x01 that no constant declares.
        return NOT_RECOGNIZED;
    }
}
