/*
 * A CommandHandler that sends a new SmartcardActivateCommand and parses each reply as a
 * StatusResponse2.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.SmartcardActivateCommand;
import io.mpos.accessories.verifone.response.StatusResponse2;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class TerminateFlow extends CommandHandler {

    public TerminateFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    @Override
    protected BaseCommand createCommand() {
        return new SmartcardActivateCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        // DetectCardStep registers a StatusResponse2 sample on this flow that links it on to an
        // InitFlow. Its onResponse branches on StatusResponse2 replies.
        return new StatusResponse2(data);
    }
}
