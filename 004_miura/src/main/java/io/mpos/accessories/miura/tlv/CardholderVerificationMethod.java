/*
 * Maps one-byte cardholder verification method codes to enum constants. fromCode scans the
 * constants in declaration order and falls back to UNKNOWN when no code matches.
 */
package io.mpos.accessories.miura.tlv;

public enum CardholderVerificationMethod {
    /**
     * Offline PIN Plaintext.
     */
    OFFLINE_PIN_PLAINTEXT((byte) 1),

    /**
     * Online PIN (enciphered).
     */
    ONLINE_PIN_ENCIPHERED((byte) 2),

    /**
     * Customer Device CVM.
     */
    CUSTOMER_DEVICE_CVM((byte) 3),

    /**
     * Offline PIN Enciphered.
     */
    OFFLINE_PIN_ENCIPHERED((byte) 4),

    /**
     * No CVM required
     */
    NO_CVM((byte) 31),
    /**
     * No CVM required
     */
    NO_CVM_2((byte) 0),

    /**
     * Unknown Verification Method
     */
    UNKNOWN((byte) -1);

    private byte code;

    public static CardholderVerificationMethod[] copyValues() {
        return CardholderVerificationMethod.values().clone();
    }

    CardholderVerificationMethod(byte code) {
        this.code = code;
    }

    /**
     * Does a linear scan over a cloned array of the constants, and the first constant whose code
     * equals the argument wins. Example: code 2 gives ONLINE_PIN_ENCIPHERED, code 5 matches none
     * and gives UNKNOWN, and code -1 matches UNKNOWN itself.
     */
    public static CardholderVerificationMethod fromCode(byte code) {
        CardholderVerificationMethod result = CardholderVerificationMethod.UNKNOWN;

        for (CardholderVerificationMethod current : CardholderVerificationMethod.copyValues()) {
            if (current.code == code) {
                result = current;
                break;
            }
        }

        return result;
    }
}
