/*
 * Starts an EMV transaction for the stored transaction and parses each reply by its header. An
 * application selection callback and an application data response are both dispatched through the
 * inherited path, to a chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.callback.response.ApplicationSelectionCallback;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.EmvStartCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.ApplicationDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.transactions.DefaultTransaction;

public class TransactionHandler extends CommandHandler {

    private final DefaultTransaction transaction;

    public TransactionHandler(final VerifoneE105PaymentAccessory accessory, final Step callback, final DefaultTransaction transaction) {
        super(accessory, callback);
        this.transaction = transaction;
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        // A buffer with the application selection header becomes that callback. Every other buffer
        // is read as application data, so the callback step must tell the two types apart.
        if (ApplicationSelectionCallback.hasCallbackHeader(data)) {
            return new ApplicationSelectionCallback(data);
        } else {
            return new ApplicationDataResponse(data);
        }
    }

    @Override
    protected BaseCommand createCommand() {
        // The start command is built from the transaction given to the constructor on the first
        // run, then cached by run.
        return new EmvStartCommand(transaction, null);
    }
}
