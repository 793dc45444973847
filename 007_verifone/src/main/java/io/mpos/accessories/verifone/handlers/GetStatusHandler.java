/*
 * Builds a GetStatusCommand as this handler's command and parses the reply bytes as a
 * CardInfoResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.GetStatusCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.CardInfoResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class GetStatusHandler extends ResponseHandler {

    public GetStatusHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    /**
     * parseResponse routes through this protected method, which wraps the given bytes in a new
     * CardInfoResponse; overriding it changes what this handler parses into.
     */
    protected CardInfoResponse parseCardInfoResponse(final byte[] data) {
        return new CardInfoResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new GetStatusCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return this.parseCardInfoResponse(data);
    }

}
