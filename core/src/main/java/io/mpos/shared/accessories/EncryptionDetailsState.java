/*
 * States of an accessory's encryption, from unavailable through awaiting keys to ready.
 */
package io.mpos.shared.accessories;

public enum EncryptionDetailsState {
    UNKNOWN,
    NOT_AVAILABLE,
    NOT_INITIALIZED,
    AWAITING_KEYS,
    READY,
    ERROR
}
