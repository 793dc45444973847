/*
 * Base for executors that start a transaction. It holds the accessory, transaction and start
 * listener that ProcessingStepExecutor reads through its owner field.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

public abstract class AbstractStartExecutor implements Executor {
    protected VerifoneE105PaymentAccessory accessory;
    protected DefaultTransaction transaction;
    protected CardProcessingStartTransactionListener listener;

    public AbstractStartExecutor(final VerifoneE105PaymentAccessory accessory,
                                 final DefaultTransaction transaction,
                                 final CardProcessingStartTransactionListener listener) {
        this.accessory = accessory;
        this.transaction = transaction;
        this.listener = listener;
    }

    /**
     * Wraps a response in a new ProcessingStepExecutor owned by this executor. That executor runs
     * the abort, deactivate, disable and card handler chain and reports to this executor's
     * listener.
     */
    protected Executor createStepExecutor(VerifoneResponse response) {
        return new ProcessingStepExecutor(this, response);
    }
}
