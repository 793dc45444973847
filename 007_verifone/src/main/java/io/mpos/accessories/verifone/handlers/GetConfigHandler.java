/*
 * Builds a GetConfigCommand as this handler's command and parses the reply bytes as a
 * TerminalInfoResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.GetConfigCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.TerminalInfoResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class GetConfigHandler extends ResponseHandler {

    public GetConfigHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }


    /**
     * parseResponse routes through this protected method, which wraps the given bytes in a new
     * TerminalInfoResponse; overriding it changes what this handler parses into.
     */
    protected TerminalInfoResponse parseTerminalInfoResponse(final byte[] data) {
        return new TerminalInfoResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new GetConfigCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return this.parseTerminalInfoResponse(data);
    }

}
