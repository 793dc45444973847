/*
 * Sends a default power-on command and reads the reply as a BufferSizeResponse. With a
 * PowerOnListener, the handler is its own executor and ends the exchange by calling the listener's
 * success or failure. With an outside executor, it only forwards the reply there, like the other
 * chained handlers.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.PowerOnCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.BufferSizeResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.modules.PowerOnListener;

public class ConfigurationModuleHandler extends ResponseHandler implements Executor {

    private PowerOnListener module;

    public ConfigurationModuleHandler(VerifoneE105PaymentAccessory accessory, PowerOnListener module) {
        super(accessory, null);
        this.module = module;
        // This self-reference makes the inherited handleResponse call the
        // setCommand(VerifoneResponse) override below instead of a null executor.
        this.executor = this;
    }

    public ConfigurationModuleHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return PowerOnCommand.createDefault();
    }

    protected BufferSizeResponse parseModuleBResponse(byte[] data) {
        return new BufferSizeResponse(data);
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        // Only the second constructor leaves module null, and in that case the reply is passed on
        // unchanged.
        if (module == null) {
            executor.setCommand(response);
        } else {
            if (response.isSuccessful()) {
                module.success(accessory);
            } else {
                module.failure(accessory, response.getError());
            }
        }
    }

    @Override
    protected VerifoneResponse parseResponse(byte[] data) {
        return parseModuleBResponse(data);
    }
}
