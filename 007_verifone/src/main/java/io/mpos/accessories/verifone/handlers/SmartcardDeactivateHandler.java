/*
 * Sends a SmartcardDeactivateCommand and parses the reply as a VerifoneSuccessResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.SmartcardDeactivateCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneSuccessResponse;

public class SmartcardDeactivateHandler extends ResponseHandler {

    public SmartcardDeactivateHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    /**
     * Both DetectCardExecutor and ProcessingStepExecutor register SmartcardDisableHandler as the
     * next step for a default success response parsed here.
     */
    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new VerifoneSuccessResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new SmartcardDeactivateCommand();
    }
}
