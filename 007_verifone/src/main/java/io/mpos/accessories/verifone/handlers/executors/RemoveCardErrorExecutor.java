/*
 * Error path for RemoveCardExecutor. A buffer-size response fails the remove-card listener at
 * once; any other response first sends the status command with this executor as its target.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.handlers.StatusCommandHandler;
import io.mpos.accessories.verifone.messages.responses.BufferSizeResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

class RemoveCardErrorExecutor implements Executor {
    final RemoveCardExecutor owner;
    private final VerifoneResponse response;

    RemoveCardErrorExecutor(RemoveCardExecutor owner, VerifoneResponse response) {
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
