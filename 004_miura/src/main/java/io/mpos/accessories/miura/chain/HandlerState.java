package io.mpos.accessories.miura.chain;

/**
 * State that allow the current handler to flag if it's in an error/stop condition.
 */
public enum HandlerState {

    NORMAL, //Normal state, handler will continue to behave normally

    /**
     * Set by cancel() and prepareAbort(). TransactionResponseHandler finishes on an abort reply
     * only in this state.
     */
    AWAITING_TRANSACTION_ABORT //state used to flag the current chain handler is waiting for a transaction abort
}
