/*
 * Sends a caller-supplied command and reads the reply as a status response for the chained handler
 * or the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.StatusResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ErrorResponseHandler extends CommandHandler {

    public ErrorResponseHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return new StatusResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        // The command must be given through onResponse(BaseCommand) before run, since run falls
        // back to this method only while no command is set.
        throw new UnsupportedOperationException("Not able to create a default command, since this kind of command " +
                "requires a data parameter!");
    }
}
