/*
 * Enum of two constants, NORMAL and AWAITING_TRANSACTION_ABORT, with no behaviour of its own.
 */
package io.mpos.accessories.miura.obfuscated;

public enum ProcessingState {
    NORMAL,
    AWAITING_TRANSACTION_ABORT
}
