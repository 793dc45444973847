/*
 * Sends CardDetectModeCommand in mode one and reads the acknowledgement as an OkResponse, which
 * ResponseHandler passes on to the executor or to a handler registered for it.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.CardDetectModeCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.OkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class StatusCommandHandler extends ResponseHandler {

    public StatusCommandHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    protected OkResponse parseStatusResponse(byte[] data){
        return new OkResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // The command mode is the only difference in behaviour from ResultCommandHandler, which
        // sends mode zero.
        return CardDetectModeCommand.createModeOne();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseStatusResponse(data);
    }
}
