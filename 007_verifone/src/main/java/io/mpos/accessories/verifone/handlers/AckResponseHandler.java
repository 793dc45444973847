/*
 * Turns raw bytes from the accessory into an AckResponse, for the accessory and executor handed to
 * the base class.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.AckResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class AckResponseHandler extends ResponseHandler {

    public AckResponseHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new AckResponse(data);
    }

    /**
     * Has no command of its own: createCommand always throws UnsupportedOperationException, so
     * this handler never builds a command itself.
     */
    @Override
    protected VerifoneCommand createCommand() {
        throw new UnsupportedOperationException("Not able to create a default command, since this kind of command requires a data parameter!");
    }

}
