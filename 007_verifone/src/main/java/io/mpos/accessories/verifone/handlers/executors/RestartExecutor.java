/*
 * Restarts the accessory with two chained steps: a TransactionModuleHandler command, followed on
 * the default VerifoneDisplayResponse by a ConfigurationModuleHandler command. Each response that
 * reaches setCommand is turned into listener success or failure by its isSuccessful flag. Neither
 * step's response data is read; only the error of a failed response is passed on.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.ConfigurationModuleHandler;
import io.mpos.accessories.verifone.handlers.TransactionModuleHandler;
import io.mpos.accessories.verifone.messages.responses.VerifoneDisplayResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;

public class RestartExecutor implements Executor {

    private final VerifoneE105PaymentAccessory accessory;
    private final SystemRestartListener listener;

    public RestartExecutor(VerifoneE105PaymentAccessory accessory, final SystemRestartListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void send() {
        final TransactionModuleHandler payment = new TransactionModuleHandler(accessory, this);
        final ConfigurationModuleHandler configuration = new ConfigurationModuleHandler(accessory, this);
        payment.registerHandler(VerifoneDisplayResponse.createDefault(), configuration);
        payment.send();
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        if (response.isSuccessful()) {
            listener.success(accessory);
        } else {
            listener.failure(accessory, response.getError());
        }
    }

}
