/*
 * Sends a card detect command built with the argument 500 and keeps resending it while the
 * detection reply reports success. Any other reply takes the normal parse-and-dispatch path to a
 * chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.CardDetectCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.CardDetectionResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class DelayedHandler extends CommandHandler {

    public DelayedHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    @Override
    public void handleResponse(final byte[] buffer) {
        CardDetectionResponse response = decodeResponse(buffer);
        // A successful detection resends the same cached command instead of completing, so the
        // callback step only ever hears a non-success reply. On that branch, super.handleResponse
        // decodes the buffer a second time.
        if (response.isSuccess()) {
            // we need to retry now!
            run();
        } else {
            super.handleResponse(buffer);
        }
    }

    protected CardDetectionResponse decodeResponse(final byte[] buffer) {
        return new CardDetectionResponse(buffer);
    }

    @Override
    protected BaseCommand createCommand() {
        return new CardDetectCommand(500L);
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return decodeResponse(data);
    }
}
