/*
 * Sends a system abort command to the E105 and reads the reply as an aborted response. The result
 * goes either to a transaction abort listener or to a chained step. When built with a listener,
 * the handler acts as its own step. The inherited handleResponse then ends in this class's
 * onResponse unless a chained handler is registered for the response.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.SystemAbortCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.AbortedResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;

public class AbortTransactionHandler extends CommandHandler implements Step {

    /**
     * Set only by the listener constructor; it stays null with the step constructor, which selects
     * the pass-through branch in onResponse.
     */
    private CardProcessingAbortTransactionListener abortListener;
    private DefaultTransaction transaction;

    public AbortTransactionHandler(final VerifoneE105PaymentAccessory accessory, final CardProcessingAbortTransactionListener abortListener,
                                   final DefaultTransaction transaction) {
        super(accessory, null);
        this.abortListener = abortListener;
        this.transaction = transaction;
        // Pointing callback at itself makes the inherited handleResponse deliver an unchained
        // response to onResponse below, where the listener is told.
        this.callback = this;
    }

    public AbortTransactionHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return new AbortedResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        return new SystemAbortCommand();
    }

    @Override
    public void onResponse(final VerifoneResponse response) {
        // A null listener means the step constructor was used, so the response goes unchanged to
        // that step. Otherwise success or failure is reported with the stored transaction, and
        // failure carries the response's error.
        if (abortListener == null) {
            this.callback.onResponse(response);
        } else {
            if (response.isSuccess()) {
                abortListener.success(accessory, transaction);
            } else {
                abortListener.failure(accessory, transaction, response.toError());
            }
        }
    }
}
