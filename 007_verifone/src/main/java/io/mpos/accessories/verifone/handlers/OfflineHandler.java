/*
 * Sends whatever command was stored through setCommand and reads the reply as an
 * EmvTransactionResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.EmvTransactionResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class OfflineHandler extends ResponseHandler {

    public OfflineHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    protected EmvTransactionResponse parseOfflineResponse(byte[] data){
        return new EmvTransactionResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // There is no default here: if setCommand was not called before send, this returns null
        // and send then calls toBytes on null, throwing NullPointerException.
        return getCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseOfflineResponse(data);
    }
}
