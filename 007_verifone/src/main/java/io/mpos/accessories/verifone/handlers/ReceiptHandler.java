/*
 * Sends the first EmvCapkeyStoreModeCommand and reads the reply as a KeyInfoResponse; the base
 * class then passes that response to the executor or to a follow-up handler registered for it.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.EmvCapkeyStoreModeCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.KeyInfoResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class ReceiptHandler extends ResponseHandler {

    public ReceiptHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    protected KeyInfoResponse parseReceiptResponse(byte[] data){
        return new KeyInfoResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // send builds this on its first call and then keeps it, unless setCommand supplied a
        // command first.
        return EmvCapkeyStoreModeCommand.createFirst();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseReceiptResponse(data);
    }
}
