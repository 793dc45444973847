/*
 * Maps the one-byte cardholder verification codes to named methods, with UNKNOWN as the fallback.
 */
package io.mpos.accessories.miura.tags;

public enum CvmMethod {
    OFFLINE_PIN_PLAINTEXT((byte)0x01),
    ONLINE_PIN_ENCIPHERED((byte)0x02),
    OFFLINE_PIN_ENCIPHERED((byte)0x04),
    NO_CVM((byte)0x1F),
    UNKNOWN((byte)0xFF);

    private byte code;

    CvmMethod(byte code) {
        this.code = code;
    }

    /**
     * Scans all five constants in a linear search. For example, 0x02 gives ONLINE_PIN_ENCIPHERED,
     * while 0xFF and any unlisted code give UNKNOWN.
     */
    public static CvmMethod fromCode(byte code) {
        for(CvmMethod method : CvmMethod.values()) {
            if(method.code == code) {
                return method;
            }
        }
        return UNKNOWN;
    }
}
