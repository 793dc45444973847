package io.mpos.accessories.miura.tlv;

/**
 * TLV DF28 values.
 *
 * "Card Holder Verification Method"
 */
public enum CardholderVerificationMethod {

    /**
     * Offline PIN in plaintext.
     */
    OFFLINE_PIN_PLAINTEXT((byte)0x01),

    /**
     * Online PIN, enciphered.
     */
    ONLINE_PIN_ENCIPHERED((byte)0x02),

    /**
     * Customer device CVM.
     */
    CUSTOMER_DEVICE_CVM((byte)0x03),

    /**
     * Offline PIN, enciphered.
     */
    OFFLINE_PIN_ENCIPHERED((byte)0x04),

    /**
     * No CVM.
     */
    NO_CVM((byte)0x1f),

    /**
     * No CVM.
     */
    NO_CVM_2((byte)0x00),

    UNKNOWN((byte)0xff);

    private byte code;

    private CardholderVerificationMethod(byte code) {
        this.code = code;
    }

    /**
     * Method to convert a byte to a {@link CardholderVerificationMethod} instance. Will return {@link #UNKNOWN} if the code is unknown.
     *
     * @param code the code to return the related {@link CardholderVerificationMethod} instance for.
     * @return a {@link CardholderVerificationMethod} instance (or {@link #UNKNOWN}).
     */
    public static CardholderVerificationMethod fromCode(byte code) {
        // Scans in declaration order. The codes are unique, so at most one entry matches.
        for (CardholderVerificationMethod entry : CardholderVerificationMethod.values()) {
            if (entry.code == code) {
                return entry;
            }
        }
        // Any unlisted code, such as 0x05, ends here. A code of 0xff gives the same result
        // earlier, because UNKNOWN's own code matches it in the loop.
        return UNKNOWN;
    }
}
