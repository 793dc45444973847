package io.mpos.accessories.miura.chain;

/**
 * The steps of a secure card data session ({@link SecureDataChainHandler}): the session is started, each field is
 * requested in turn, then the session is ended and the encrypted data is read.
 */
final class SecureDataState {
    static final int IDLE = 0;
    static final int STARTED = 1;
    static final int SENDING = 2;
    static final int FINISHED = 3;

    private SecureDataState() {
    }
}
