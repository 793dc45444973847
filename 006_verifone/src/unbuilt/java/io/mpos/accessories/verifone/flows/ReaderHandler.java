/*
 * Sends a card detect command with no arguments and decodes the reply as a card detection
 * response. That response goes to a chained handler or to the callback step without any retry.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.CardDetectCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.CardDetectionResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class ReaderHandler extends CommandHandler {

    public ReaderHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    protected CardDetectionResponse decodeResponse(final byte[] data) {
        return new CardDetectionResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        // Unlike the retrying detection handler, this builds the command without an argument, and
        // one reply ends the step.
        return new CardDetectCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
