/*
 * Sends an EmvGetConfigCommand and reads the reply as a HexDataResponse, then relies on
 * ResponseHandler to pass the parsed reply on to the executor or a registered follow-up handler.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.EmvGetConfigCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.HexDataResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class DisplayHandler extends ResponseHandler {

    public DisplayHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    /**
     * parseResponse goes through this hook, so a subclass can change the parsing while still
     * returning a HexDataResponse.
     */
    protected HexDataResponse parseDisplayResponse(byte[] data){
        return new HexDataResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new EmvGetConfigCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseDisplayResponse(data);
    }
}
