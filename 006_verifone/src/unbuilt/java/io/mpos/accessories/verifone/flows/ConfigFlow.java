/*
 * A CommandHandler with no default command that parses every reply as an
 * EncryptionDetailsResponse. createCommand throws, so this flow cannot build its own command.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.response.EncryptionDetailsResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ConfigFlow extends CommandHandler {

    public ConfigFlow(VerifoneE105PaymentAccessory accessory, Step callback) {
        super(accessory, callback);
    }

    /**
     * parseResponse delegates here, so a subclass can override this protected hook to change the
     * parsed type in one place.
     */
    protected EncryptionDetailsResponse createConfigResponse(byte[] data) {
        return new EncryptionDetailsResponse(data);
    }

    @Override protected BaseCommand createCommand() {
        // Throws on every call, so no caller may rely on this flow supplying a command.
        throw new UnsupportedOperationException("Not able to create default command, caller should use one of factory methods to specify a concrete command.");
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return createConfigResponse(data);
    }
}
