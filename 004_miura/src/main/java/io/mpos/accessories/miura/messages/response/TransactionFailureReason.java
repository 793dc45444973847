/*
 * Maps the one-byte failure codes found in SW2 of a failure response to named reasons, with
 * Unknown as the fallback.
 */
package io.mpos.accessories.miura.messages.response;

public enum TransactionFailureReason {

    Unknown((byte)0xFF),
    InvalidDataInAPDU((byte)0x21),
    TerminalNotReady((byte)0x22),
    InvalidCardOrNoCardResponse((byte)0x25),
    AlreadyInProgress((byte)0x26),
    DataMissingFromAPDU((byte)0x27),
    MissingFile((byte)0x2a),
    ICCReadError((byte)0x30),
    InvalidIssuerPublicKey((byte)0x40),
    UnsupportedCard((byte)0x28),
    NoSmartCard((byte)0x23),
    UserCanceled((byte)0x41),
    NFCTimedOut((byte)0x42),
    NFCOtherInterfaceIccUsed((byte)0x43),
    NFCOtherInterfaceMagstripeUsed((byte)0x44),
    NFCFallbackToICCorMSR((byte)0xc1),
    NFCRestartNFC((byte)0xc2),
    NFCFallbackToICCOnly((byte)0xc3),
    NFCError((byte)0xcf);

    /**
     * One byte per constant; the listed codes are distinct, so each maps to exactly one constant.
     */
    private byte code;

    public static TransactionFailureReason[] getValues() {
        return values().clone();
    }

    TransactionFailureReason(byte code) {
        this.code = code;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument. For example, 0x42 gives NFCTimedOut, while 0x50 matches nothing and gives Unknown,
     * as 0xFF does through Unknown's own code.
     */
    public static TransactionFailureReason fromCode(byte code) {
        for (TransactionFailureReason result : getValues()) {
            if (result.code == code) {
                return result;
            }
        }
        return Unknown;
    }

}
