/*
 * Parses replies as DualBlockResponse and has no default command. It serves either for handling
 * incoming data or for sending a command supplied through setCommand.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.DualBlockResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class ErrorResponseHandler extends ResponseHandler {

    public ErrorResponseHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    protected DualBlockResponse parseErrorResponse(byte[] data){
        return new DualBlockResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // Reached from send only when no command was set, so send needs a prior setCommand call or
        // it throws.
        throw new UnsupportedOperationException(
                "Not able to create a default command as a valid data parameter is required.");
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseErrorResponse(data);
    }
}
