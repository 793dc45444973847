/*
 * Sends the EMV enable command and reads the reply as an acknowledgement. The inherited
 * handleResponse forwards it to a chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.EmvEnableCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.AcknowledgeResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ConfigHandler extends CommandHandler {

    public ConfigHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] buffer) {
        return new AcknowledgeResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        // Created on the first run only, because the inherited run caches it and reuses the same
        // command object on later runs.
        return EmvEnableCommand.createEnable();
    }
}
