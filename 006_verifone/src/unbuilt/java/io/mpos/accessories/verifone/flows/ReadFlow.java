/*
 * A CommandHandler that sends a new GetConfigCommand and wraps each reply in a TextDataResponse
 * through an overridable hook.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.GetConfigCommand;
import io.mpos.accessories.verifone.response.TextDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ReadFlow extends CommandHandler {

    public ReadFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    /**
     * parseResponse goes through this protected method, so a subclass can substitute the concrete
     * TextDataResponse without overriding parseResponse.
     */
    protected TextDataResponse createReadResponse(byte[] data) {
        return new TextDataResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        return new GetConfigCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return createReadResponse(data);
    }
}
