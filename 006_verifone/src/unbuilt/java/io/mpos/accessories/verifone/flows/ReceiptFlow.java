/*
 * A CommandHandler that sends the disable variant from SmartcardEnableCommand and parses replies
 * as ConfirmationResponse objects. CancelFlow does the same with the enable variant.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.SmartcardEnableCommand;
import io.mpos.accessories.verifone.response.ConfirmationResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ReceiptFlow extends CommandHandler{

    public ReceiptFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    @Override
    protected BaseCommand createCommand() {
        // EmvStep registers a ConfirmationResponse sample on this flow that links it on to an
        // InfoHandler.
        return SmartcardEnableCommand.createDisable();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new ConfirmationResponse(data);
    }
}
