/*
 * Starts an EMV transaction for the given transaction and parses the reply as either an
 * application-selection callback or an EmvApplicationSelectionResponse. Both go to the executor or
 * a registered handler through ResponseHandler.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.callbacks.commands.ApplicationSelectionCallback;
import io.mpos.accessories.verifone.messages.commands.StartTransactionCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.EmvApplicationSelectionResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.transactions.DefaultTransaction;

public class TransactionCommandHandler extends ResponseHandler {

    private final DefaultTransaction transaction;

    public TransactionCommandHandler(VerifoneE105PaymentAccessory accessory, Executor executor, DefaultTransaction transaction) {
        super(accessory, executor);
        this.transaction = transaction;
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        // Callback data is checked first; anything not recognised as an
        // ApplicationSelectionCallback is treated as the final selection reply.
        if (ApplicationSelectionCallback.isValid(data)) {
            return new ApplicationSelectionCallback(data);
        }

        return new EmvApplicationSelectionResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // send builds this once and caches it, and a command set earlier through setCommand takes
        // its place.
        return new StartTransactionCommand(transaction, null);
    }
}
