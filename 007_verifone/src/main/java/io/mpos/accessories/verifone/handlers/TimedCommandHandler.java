/*
 * Sets the device's date and time and reads the reply as a VerifoneEmptyResponse, which
 * ResponseHandler passes on.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.SetDateTimeCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.VerifoneEmptyResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class TimedCommandHandler extends ResponseHandler {

    public TimedCommandHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return new VerifoneEmptyResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        // The current time is read when send first builds the command. Because send caches the
        // command, a later resend carries that same earlier timestamp.
        return new SetDateTimeCommand(System.currentTimeMillis());
    }
}
