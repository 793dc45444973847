/*
 * Sends the disable form of SmartcardToggleCommand and parses the reply as a
 * VerifoneStatusResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.SmartcardToggleCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneStatusResponse;

public class SmartcardDisableHandler extends ResponseHandler {

    public SmartcardDisableHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    /**
     * In ProcessingStepExecutor, a default status response parsed here leads on to CardHandler.
     */
    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new VerifoneStatusResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return SmartcardToggleCommand.createDisable();
    }
}
