/*
 * Sends a SmartcardDetectCommand and parses the reply as a FlaggedOkResponse.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.SmartcardDetectCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.FlaggedOkResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class SmartcardDetectHandler extends ResponseHandler {

    public SmartcardDetectHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    /**
     * parseResponse routes through this protected method, which wraps the given bytes in a new
     * FlaggedOkResponse; overriding it changes what this handler parses into.
     */
    protected FlaggedOkResponse parseFlaggedOkResponse(final byte[] data) {
        return new FlaggedOkResponse(data);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new SmartcardDetectCommand();
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return this.parseFlaggedOkResponse(data);
    }

}
