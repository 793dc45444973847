/*
 * Prepares the E105 by running an AbortTransactionHandler and then a TimedHandler linked to follow
 * it. Both report back to this step, which turns the final response into success or, with the
 * response's error, failure on the SystemInitializeListener.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.AbortTransactionHandler;
import io.mpos.accessories.verifone.flows.TimedHandler;
import io.mpos.accessories.verifone.response.AbortedResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;

public class InitializeStep implements Step {

    private final VerifoneE105PaymentAccessory accessory;
    private final SystemInitializeListener listener;

    public InitializeStep(VerifoneE105PaymentAccessory accessory, SystemInitializeListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void run() {
        AbortTransactionHandler flow = new AbortTransactionHandler(accessory, this);
        TimedHandler timedHandler = new TimedHandler(accessory, this);

        // The TimedHandler is registered under the aborted response template, so it runs after the
        // abort handler only when that response is returned.
        flow.registerHandler(AbortedResponse.createAborted(), timedHandler);
        flow.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        if (response.isSuccess()) {
            listener.success(accessory);
        } else {
            listener.failure(accessory, response.toError());
        }
    }
}
