/*
 * Polls for card detection by resending the same CardDetectPollCommand, built with 0L, for as long
 * as replies parse as successful. The first unsuccessful reply goes through ResponseHandler to the
 * executor or a registered handler.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.CardDetectPollCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.CardDetectionResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class PollResultHandler extends ResponseHandler {

    public PollResultHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    @Override
    public void handleResponse(byte[] data) {
        CardDetectionResponse response = parseResultResponse(data);
        // resend the poll command as long as the response is successful
        if (response.isSuccessful()) {
            // send reuses the cached command, so each poll repeats the same bytes and registers
            // this handler again as the accessory's delegate.
            send();
        } else {
            // The base class parses the data again, producing a second CardDetectionResponse from
            // the same bytes.
            super.handleResponse(data);
        }
    }

    protected CardDetectionResponse parseResultResponse(byte[] data){
        return new CardDetectionResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new CardDetectPollCommand(0L);
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseResultResponse(data);
    }
}
