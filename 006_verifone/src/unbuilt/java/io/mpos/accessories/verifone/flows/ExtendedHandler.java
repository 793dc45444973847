/*
 * Sends the EMV get-config command and decodes the reply as hex data. The inherited handleResponse
 * passes it to a chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.EmvGetConfigCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.HexDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ExtendedHandler extends CommandHandler {

    public ExtendedHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    protected HexDataResponse decodeResponse(final byte[] buffer) {
        return new HexDataResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        // Built on the first run and then cached by the inherited run, so repeated runs resend the
        // same object.
        return new EmvGetConfigCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
