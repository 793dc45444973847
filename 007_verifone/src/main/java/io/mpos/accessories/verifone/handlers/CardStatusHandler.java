/*
 * Sends the first EmvAppConfigCommand and reads the device's reply as a KeyPairResponse, which
 * ResponseHandler then passes to the executor or to a handler registered for that response.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.EmvAppConfigCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.KeyPairResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class CardStatusHandler extends ResponseHandler {

    public CardStatusHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    /**
     * parseResponse delegates here, so a subclass can override this to return its own
     * KeyPairResponse.
     */
    protected KeyPairResponse parseCardStatusResponse(byte[] data){
        return new KeyPairResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return EmvAppConfigCommand.createFirst();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseCardStatusResponse(data);
    }
}
