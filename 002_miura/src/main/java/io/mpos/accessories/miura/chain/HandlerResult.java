/*
 * Outcome codes that a chain handler can record in its result field, which starts at RESULT_OK.
 */
package io.mpos.accessories.miura.chain;

public enum HandlerResult {
    RESULT_OK,
    FAILED,
    ERROR,
    CANCELED,
    TIMED_OUT,
    OK,
    EMV_ERROR,
    ACCESSORY_ERROR,
    RESTART_TRANSACTION
}
