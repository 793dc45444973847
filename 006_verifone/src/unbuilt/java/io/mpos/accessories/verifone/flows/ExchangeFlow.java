/*
 * A CommandHandler that parses replies as ConfirmResponse and has no default command.
 * createCommand throws because the command needs a data parameter, and this class's constructor
 * takes none.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.response.ConfirmResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ExchangeFlow extends CommandHandler {

    public ExchangeFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    @Override
    protected BaseCommand createCommand() {
        throw new UnsupportedOperationException("Not able to create a default command, since this kind of command requires a data parameter!");
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        // Parsing is the same whichever command produced the bytes.
        return new ConfirmResponse(data);
    }
}
