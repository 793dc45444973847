/*
 * Identifies transaction steps by byte code; fromByte maps a received byte back to its step.
 */
package io.mpos.accessories.verifone.enums;

public enum TransactionStep {
    CUSTOMER_SELECT_APPLICATION((byte) 0x00),
    CUSTOMER_CONFIRM_AMOUNT((byte) 0x01),
    STEP_CARDHOLDER_VERIFICATION((byte) 0x02),
    STEP_READ_APPLICATION_DATA((byte) 0x03),
    STEP_OFFLINE_DATA_AUTHENTICATION((byte) 0x04),
    FIRST_GENERATE_AC((byte) 0x05),
    SECOND_GENERATE_AC((byte) 0x06),
    APPLICATION_SELECTION_FINISHED((byte) 0x07),

    /**
     * Codes 0x08 and 0x09 have no step here.
     */
    PIN_ENTRY((byte) 0x0a),
    CUSTOMER_SELECT_LANGUAGE((byte) 0x0b);

    private byte value;

    TransactionStep(byte value) {
        this.value = value;
    }

    /**
     * Searches every constant in turn; a byte with no step, such as 0x08, returns null, so callers
     * must check for null.
     */
    public static TransactionStep fromByte(byte value) {
        for (TransactionStep transactionStep : TransactionStep.values()) {
            if (transactionStep.value == value) {
                return transactionStep;
            }
        }
        return null;
    }
}
