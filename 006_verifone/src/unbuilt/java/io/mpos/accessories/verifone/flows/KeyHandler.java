/*
 * Sends the first EMV application get-config command and decodes the reply as a card identifier
 * response. The inherited handleResponse passes it to a chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.EmvAppGetConfigCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.CardIdentifierResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class KeyHandler extends CommandHandler {

    public KeyHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    protected CardIdentifierResponse decodeResponse(final byte[] buffer) {
        return new CardIdentifierResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        // Only the first command variant is ever created here; run caches it after the first call.
        return EmvAppGetConfigCommand.createFirst();
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
