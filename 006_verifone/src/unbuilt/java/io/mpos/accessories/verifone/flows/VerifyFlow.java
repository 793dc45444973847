/*
 * A CommandHandler that starts with the enable variant from PedEnableCommand and parses each reply
 * as a PlainResponse through an overridable hook.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.PedEnableCommand;
import io.mpos.accessories.verifone.response.PlainResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

/**
 * The superclass is named in full, which resolves to the same CommandHandler the sibling flows
 * extend.
 */
public class VerifyFlow extends io.mpos.accessories.verifone.flows.CommandHandler {

    public VerifyFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    /**
     * parseResponse delegates here. PinStep registers a PlainResponse sample on this flow that
     * links it on to its PinHandler.
     */
    protected PlainResponse createVerifyResponse(byte[] data) {
        return new PlainResponse(data);
    }

    /**
     * Returns the command to be executed to start this flow
     *
     * @return The first command of the flow
     */
    @Override
    protected BaseCommand createCommand() {
        return PedEnableCommand.createEnable();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return createVerifyResponse(data);
    }
}
