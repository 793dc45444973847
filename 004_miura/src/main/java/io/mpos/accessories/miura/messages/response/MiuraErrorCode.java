/*
 * Maps the single status bytes a reader sends to named error conditions. The lookup is linear, and
 * any byte that matches no constant resolves to Unknown, so a caller always gets a constant back
 * and never null.
 */
package io.mpos.accessories.miura.messages.response;

public enum MiuraErrorCode {
    Unknown                     ((byte) 0xFF),
    InvalidDataInAPDU           ((byte) 0x21),
    TerminalNotReady            ((byte) 0x22),
    InvalidCardOrNoCardResponse ((byte) 0x25),
    AlreadyInProgress           ((byte) 0x26),
    DataMissingFromAPDU         ((byte) 0x27),
    MissingFile                 ((byte) 0x2A),
    ICCReadError                ((byte) 0x30),
    InvalidIssuerPublicKey      ((byte) 0x40),
    UnsupportedCard             ((byte) 0x28),
    NoSmartCard                 ((byte) 0x23),
    UserCanceled                ((byte) 0x41)
    ;

    /**
     * The raw status byte; each constant's value is distinct, so at most one constant can match a
     * given byte.
     */
    private byte code;

    MiuraErrorCode(byte code) {
        this.code = code;
    }

    /**
     * Walks values() in declaration order and returns the first match; for example 0x2A gives
     * MissingFile, while 0x99 and 0xFF both give Unknown.
     */
    public static MiuraErrorCode fromCode(byte code) {
        for (MiuraErrorCode v : values()) {
            if (v.code == code) {
                return v;
            }
        }

        return Unknown;
    }
}
