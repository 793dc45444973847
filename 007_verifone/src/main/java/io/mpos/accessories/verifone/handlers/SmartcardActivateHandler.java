/*
 * Sends a SmartcardActivateCommand and parses the reply as a VerifoneAckResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.SmartcardActivateCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.VerifoneAckResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class SmartcardActivateHandler extends ResponseHandler {

    public SmartcardActivateHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    /**
     * In DetectCardExecutor, a default VerifoneAckResponse parsed here leads on to
     * SmartcardDeactivateHandler.
     */
    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new VerifoneAckResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new SmartcardActivateCommand();
    }

}
