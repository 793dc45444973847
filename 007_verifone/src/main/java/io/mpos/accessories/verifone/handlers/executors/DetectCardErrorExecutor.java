/*
 * Error path for DetectCardExecutor. It keeps the failed response and its owner so the error can
 * reach the owner's listener, after an optional status exchange.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.handlers.StatusCommandHandler;
import io.mpos.accessories.verifone.messages.responses.BufferSizeResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

/*
 * Reports the failed response to the detect-card listener. Unless the response
 * is a BufferSizeResponse, the status command is sent first.
 */
class DetectCardErrorExecutor implements Executor {
    final DetectCardExecutor owner;
    private final VerifoneResponse response;

    DetectCardErrorExecutor(DetectCardExecutor owner, VerifoneResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void send() {
        if (response instanceof BufferSizeResponse) {
            owner.listener.failure(owner.accessory, response.getError());
        } else {
            new StatusCommandHandler(owner.accessory, this).send();
        }
    }

    /**
     * Runs once the status exchange returns. The status reply is ignored, and the error of the
     * original stored response is what reaches the listener.
     */
    @Override
    public void setCommand(VerifoneResponse response) {
        owner.listener.failure(owner.accessory, this.response.getError());
    }
}
