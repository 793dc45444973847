/*
 * Parses accessory bytes as an EncryptionStateResponse. parseResponse delegates to the protected
 * parseEncryptionStateResponse, so a subclass can change parsing by overriding that one method.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.EncryptionStateResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public class EncryptionStateHandler extends ResponseHandler {

    public EncryptionStateHandler(final VerifoneE105PaymentAccessory accessory, final Executor executor) {
        super(accessory, executor);
    }

    protected EncryptionStateResponse parseEncryptionStateResponse(final byte[] data) {
        return new EncryptionStateResponse(data);
    }

    /**
     * Always throws UnsupportedOperationException, so this handler supplies no command of its own.
     */
    @Override
    protected VerifoneCommand createCommand() {
        throw new UnsupportedOperationException("Not able to create default command, caller should use one of factory methods to specify a concrete command.");
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return this.parseEncryptionStateResponse(data);
    }

}
