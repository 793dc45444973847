/*
 * Enumerates initialization states, from not initialized through ready, plus error and unknown.
 */
package io.mpos.accessories.miura.messages.response;

public enum MiuraInitializationState {
    NOT_INITIALIZED,
    AWAITING_KEYS,
    READY,
    CERTIFICATE_ERROR,

    UNKNOWN,
}
