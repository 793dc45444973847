/*
 * Reports a failed configuration-write step to the SetConfigurationExecutor's listener. A
 * BufferSizeResponse failure is reported at once. Any other failure first sends one CardHandler
 * command with this object as its executor. When that handler calls back, the original failed
 * response's error is reported, whatever the handler's own response was.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.handlers.CardHandler;
import io.mpos.accessories.verifone.messages.responses.BufferSizeResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

class SetConfigurationFailureExecutor implements Executor {

    /**
     * Package-private access to this field lets the listener and accessory of the failed executor
     * be reached directly.
     */
    final SetConfigurationExecutor executor;

    private final VerifoneResponse response;

    SetConfigurationFailureExecutor(SetConfigurationExecutor executor, final VerifoneResponse response) {
        this.executor = executor;
        this.response = response;
    }

    @Override
    public void send() {
        if (response instanceof BufferSizeResponse) {
            executor.listener.failure(executor.accessory, response.getError());
        } else {
            new CardHandler(executor.accessory, this).send();
        }
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        // reports the error of the original failed response
        executor.listener.failure(executor.accessory, this.response.getError());
    }

}
