/*
 * Sends a system abort command and reads the device's reply as an AbortedResponse. Built with a
 * listener and a transaction, it acts as its own executor. The inherited handleResponse then hands
 * the parsed reply back to its own setCommand, which calls the listener's success or failure.
 * Built with an outside executor, it only forwards the reply to that executor.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.SystemAbortCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.AbortedResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

public class AbortTransactionHandler extends ResponseHandler implements Executor {

    private CardProcessingAbortTransactionListener abortListener;
    private DefaultTransaction transaction;

    public AbortTransactionHandler(VerifoneE105PaymentAccessory accessory, CardProcessingAbortTransactionListener abortListener, DefaultTransaction transaction) {
        super(accessory, null);
        this.abortListener = abortListener;
        this.transaction = transaction;
        // Making this object its own executor routes the base class's
        // executor.setCommand(response) call into the override below.
        this.executor = this;
    }

    public AbortTransactionHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new AbortedResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new SystemAbortCommand();
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        // A null listener means the second constructor was used, so the reply goes on unchanged to
        // the chained executor.
        if (abortListener == null) {
            executor.setCommand(response);
        } else {
            if (response.isSuccessful()) {
                abortListener.success(accessory, transaction);
            } else {
                abortListener.failure(accessory, transaction, response.getError());
            }
        }
    }
}
