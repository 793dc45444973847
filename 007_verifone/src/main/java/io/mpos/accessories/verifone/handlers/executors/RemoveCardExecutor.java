/*
 * Waits for the card to be removed and reports the outcome to a remove-card listener. send chains
 * the result, poll-result and status handlers and starts with the result command, and the outcome
 * comes back through setCommand.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.PollResultHandler;
import io.mpos.accessories.verifone.handlers.ResultCommandHandler;
import io.mpos.accessories.verifone.handlers.StatusCommandHandler;
import io.mpos.accessories.verifone.messages.responses.CardDetectionResponse;
import io.mpos.accessories.verifone.messages.responses.OkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;

public class RemoveCardExecutor implements Executor {
    /**
     * Package-private so RemoveCardErrorExecutor can report through the same accessory and
     * listener.
     */
    final VerifoneE105PaymentAccessory accessory;
    final CardProcessingRemoveCardListener listener;

    public RemoveCardExecutor(final VerifoneE105PaymentAccessory accessory,
                              final CardProcessingRemoveCardListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void send() {
        ResultCommandHandler resultHandler = new ResultCommandHandler(accessory, this);

        PollResultHandler pollResultHandler = new PollResultHandler(accessory, this);

        StatusCommandHandler statusCommandHandler = new StatusCommandHandler(accessory, this);

        // An OK result moves on to polling.
        resultHandler.registerHandler(OkResponse.ok(), pollResultHandler);

        // A card-detected status and a PIN-required status both continue to the status command.
        pollResultHandler.registerHandler(CardDetectionResponse.statusCardDetected(), statusCommandHandler);

        pollResultHandler.registerHandler(CardDetectionResponse.statusPinRequired(), statusCommandHandler);

        resultHandler.send();
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        // Any successful response counts as removal success. An unsuccessful one goes through
        // RemoveCardErrorExecutor, which may send a status command before it reports the failure.
        if (response.isSuccessful()) {
            listener.success(accessory);
        } else {
            new RemoveCardErrorExecutor(this, response).send();
        }
    }
}
