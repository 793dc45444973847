/*
 * Sends a CardDetectPollCommand built with its no-argument constructor and reads the reply as a
 * CardDetectionResponse, which ResponseHandler hands to the executor or a registered follow-up
 * handler. Unlike PollResultHandler, a successful reply does not trigger another poll.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.CardDetectPollCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.CardDetectionResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class PollCommandHandler extends ResponseHandler {

    public PollCommandHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    /**
     * parseResponse delegates here, so overriding this changes the parsed reply.
     */
    protected CardDetectionResponse parseResultResponse(byte[] data){
        return new CardDetectionResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new CardDetectPollCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseResultResponse(data);
    }
}
