/*
 * Sends a caller-supplied command and decodes the reply as a key data response, which goes to a
 * chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.KeyDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ResponseOnlyHandler extends CommandHandler {

    public ResponseOnlyHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    protected KeyDataResponse decodeResponse(final byte[] buffer) {
        return new KeyDataResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        // The command must be set through onResponse(BaseCommand) before run, because run only
        // calls this method while no command is stored.
        throw new UnsupportedOperationException("Not able to create a default command as a valid data parameter is " +
                "required.");
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
