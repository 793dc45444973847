/*
 * A CommandHandler that sends a new SmartcardDeactivateCommand and parses each reply as an
 * AckResponse.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.SmartcardDeactivateCommand;
import io.mpos.accessories.verifone.response.AckResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class InitFlow extends CommandHandler {

    public InitFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    @Override
    protected BaseCommand createCommand() {
        // DetectCardStep and EmvStep each register an AckResponse sample on this flow that links
        // it on to a ReceiptFlow.
        return new SmartcardDeactivateCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new AckResponse(data);
    }
}
