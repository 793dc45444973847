/*
 * Whether a chain runs normally or has been asked to abort.
 */
package io.mpos.accessories.miura.chains;

public enum ChainState {

    NORMAL,

    AWAITING_TRANSACTION_ABORT,


}
