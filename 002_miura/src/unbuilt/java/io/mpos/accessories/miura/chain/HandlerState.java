/*
 * Handler states: NORMAL from construction, and AWAITING_TRANSACTION_ABORT once abort() or
 * requestAbort() runs.
 */
package io.mpos.accessories.miura.chain;

public enum HandlerState {
    NORMAL,
    AWAITING_TRANSACTION_ABORT
}
