/*
 * A CommandHandler that sends a new SmartcardDetectCommand and wraps each reply in a
 * SelectionResponse through a protected hook.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.SmartcardDetectCommand;
import io.mpos.accessories.verifone.response.SelectionResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class StatusFlow extends CommandHandler {

    public StatusFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    /**
     * Overriding this hook changes what parseResponse returns without touching the command side.
     */
    protected SelectionResponse createStatusResponse(byte[] data) {
        return new SelectionResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        // A fresh command is built on each call, so runs share no command object.
        return new SmartcardDetectCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return createStatusResponse(data);
    }
}
