/*
 * Sends a set date-time command built from the host clock and reads the reply as an empty
 * response, which goes to a chained handler or to the callback step.
 */
package io.mpos.accessories.verifone.flows;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.command.BaseCommand;
import io.mpos.accessories.verifone.command.SetDateTimeCommand;
import io.mpos.accessories.verifone.flows.steps.Step;
import io.mpos.accessories.verifone.response.EmptyResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

public class TimedHandler extends CommandHandler {

    public TimedHandler(final VerifoneE105PaymentAccessory accessory, final Step callback) {
        super(accessory, callback);
    }

    @Override
    protected VerifoneResponse parseResponse(final byte[] data) {
        return new EmptyResponse(data);
    }

    @Override
    protected BaseCommand createCommand() {
        // The clock is read once, on the first run. The command is cached after that, so rerunning
        // the same handler resends the earlier time.
        return new SetDateTimeCommand(System.currentTimeMillis());
    }
}
