/*
 * Sends a system turn-off command and reads the reply as a VerifoneDisplayResponse. Given a
 * PowerOffListener, it serves as its own executor, so the inherited handleResponse ends in the
 * listener's success or failure. Given an outside executor, it forwards the reply there.
 */
package io.mpos.accessories.verifone.handlers;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.executors.Executor;
import io.mpos.accessories.verifone.messages.commands.SystemTurnOffCommand;
import io.mpos.accessories.verifone.messages.commands.VerifoneCommand;
import io.mpos.accessories.verifone.messages.responses.VerifoneDisplayResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.modules.PowerOffListener;

public class TransactionModuleHandler extends ResponseHandler implements Executor {

    private PowerOffListener module;

    public TransactionModuleHandler(VerifoneE105PaymentAccessory accessory, PowerOffListener module) {
        super(accessory, null);
        this.module = module;
        // Without this self-reference, the base class would call setCommand on a null executor
        // when the reply arrives.
        this.executor = this;
    }

    public TransactionModuleHandler(VerifoneE105PaymentAccessory accessory, Executor executor) {
        super(accessory, executor);
    }

    @Override
    protected VerifoneCommand createCommand() {
        return new SystemTurnOffCommand();
    }

    protected VerifoneDisplayResponse parseModuleResponse(byte[] data) {
        return new VerifoneDisplayResponse(data);
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        // A null module marks the chained form, and the reply is passed on without being
        // inspected.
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
        return parseModuleResponse(data);
    }
}
