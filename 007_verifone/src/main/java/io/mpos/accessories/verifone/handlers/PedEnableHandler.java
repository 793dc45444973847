/*
 * Sends the enable form of PedToggleCommand and parses the reply bytes as a VerifoneEventResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.PedToggleCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.VerifoneEventResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class PedEnableHandler extends ResponseHandler {

    public PedEnableHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    /**
     * parseResponse routes through this protected method, which wraps the given bytes in a new
     * VerifoneEventResponse; overriding it changes what this handler parses into.
     */
    protected VerifoneEventResponse parseEventResponse(final byte[] data) {
        return new VerifoneEventResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return PedToggleCommand.createEnable();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return this.parseEventResponse(data);
    }
}
