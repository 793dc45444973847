package io.mpos.accessories.miura.messages.response;

/**
 * State of the P2PE keys, read from the P2PE status (DFAE01).
 */
public enum KeyStatus {
    /**
     * Declaration order sets ordinal() and compareTo, so inserting a state shifts them.
     */
    READY,
    AWAITING_KEYS,
    ERROR,
    NOT_INITIALIZED,
    UNKNOWN
}
