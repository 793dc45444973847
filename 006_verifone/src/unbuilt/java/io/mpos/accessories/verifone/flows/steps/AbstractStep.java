/*
 * Base for steps that hold an accessory, a transaction and a start-transaction listener, and that
 * turn a response into a follow-up EmvStep.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

public abstract class AbstractStep implements Step {

    /**
     * These fields are protected and non-final so that EmvStep, which receives this step as its
     * parent, can read them directly when it reports failures, cancels and EMV errors.
     */
    protected VerifoneE105PaymentAccessory accessory;
    protected DefaultTransaction transaction;
    protected CardProcessingStartTransactionListener listener;

    public AbstractStep(VerifoneE105PaymentAccessory accessory, DefaultTransaction transaction, CardProcessingStartTransactionListener listener) {
        this.accessory = accessory;
        this.transaction = transaction;
        this.listener = listener;
    }

    /**
     * Each call builds a new EmvStep bound to this step and the given response. The step is
     * returned without being run.
     */
    protected Step createStep(VerifoneResponse response) {
        return new EmvStep(this, response);
    }

}
