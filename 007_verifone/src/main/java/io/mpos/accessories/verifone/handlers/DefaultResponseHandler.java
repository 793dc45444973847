/*
 * Parses replies as KeyDataResponse and cannot build a command of its own, so a command to send
 * must come from setCommand.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.KeyDataResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class DefaultResponseHandler extends ResponseHandler {

    public DefaultResponseHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    protected KeyDataResponse parseDefaultResponse(byte[] data) {
        return new KeyDataResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // send calls createCommand only when no command is stored, so a caller must call
        // setCommand first or send fails with this exception. Handling a reply through
        // handleResponse alone never reaches here.
        throw new UnsupportedOperationException(
                "Not able to create a default command as a valid data parameter is required.");
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseDefaultResponse(data);
    }
}
