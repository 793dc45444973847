/*
 * Initializes the accessory by sending an abort-transaction command and then, registered to follow
 * the AbortedResponse.aborted() response, a TimedCommandHandler step. Whichever response reaches
 * setCommand decides the outcome: a successful one reports success, and any other passes its error
 * to the listener. No state is kept between calls beyond the accessory and listener.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.AbortTransactionHandler;
import io.mpos.accessories.verifone.handlers.TimedCommandHandler;
import io.mpos.accessories.verifone.messages.responses.AbortedResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

public class InitializeExecutor implements Executor {

    private final VerifoneE105PaymentAccessory accessory;
    private final SystemInitializeListener listener;

    public InitializeExecutor(VerifoneE105PaymentAccessory accessory, final SystemInitializeListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void send() {
        final AbortTransactionHandler abortHandler = new AbortTransactionHandler(accessory, this);
        final TimedCommandHandler finishHandler = new TimedCommandHandler(accessory, this);
        abortHandler.registerHandler(AbortedResponse.aborted(), finishHandler);
        abortHandler.send();
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        if (response.isSuccessful()) {
            listener.success(accessory);
        } else {
            listener.failure(accessory, response.getError());
        }
    }

}
