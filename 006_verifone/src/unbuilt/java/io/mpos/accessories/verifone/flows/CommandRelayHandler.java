/*
 * Relays a command supplied from outside and decodes the device's reply as an EMV transaction
 * response for the chained handler or the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.EmvTransactionResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class CommandRelayHandler extends CommandHandler {

    public CommandRelayHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    /**
     * Decode a response.
     */
    protected EmvTransactionResponse decodeResponse(final byte[] buffer) {
        return new EmvTransactionResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        // Returns whatever was set through onResponse(BaseCommand). Run calls this only while that
        // command is null, so a command must be set before run or no command exists to build.
        return getCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
