/*
 * A CommandHandler that sends a newly built GetStatusCommand and parses each reply as a
 * BatteryStateResponse through a protected hook.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.GetStatusCommand;
import io.mpos.accessories.verifone.response.BatteryStateResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ConfirmFlow extends CommandHandler {

    public ConfirmFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    /**
     * parseResponse goes through this method, so overriding it changes how replies are wrapped
     * without touching parseResponse.
     */
    protected BatteryStateResponse createConfirmResponse(byte[] data) {
        return new BatteryStateResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        // A new command object is built on each call.
        return new GetStatusCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return createConfirmResponse(data);
    }
}
