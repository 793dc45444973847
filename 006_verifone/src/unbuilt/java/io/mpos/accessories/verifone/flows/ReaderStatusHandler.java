/*
 * Sends the wait variant of the detect status command and decodes the reply as a success response.
 * The inherited handleResponse forwards it to a chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.DetectStatusCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.SuccessResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ReaderStatusHandler extends CommandHandler {

    public ReaderStatusHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    protected SuccessResponse decodeResponse(final byte[] buffer) {
        return new SuccessResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        // This differs from the init handler only in using the wait variant instead of poll; it is
        // cached after the first run.
        return DetectStatusCommand.createWait();
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
