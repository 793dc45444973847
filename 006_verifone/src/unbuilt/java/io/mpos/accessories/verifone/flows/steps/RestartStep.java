/*
 * Restarts the E105 in two stages. A ModuleAHandler runs first, and a ModuleBHandler is linked to
 * follow it on a reset-request result. Both call back into this step, which passes success or the
 * response's error to the SystemRestartListener.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.ModuleAHandler;
import io.mpos.accessories.verifone.flows.ModuleBHandler;
import io.mpos.accessories.verifone.response.ResultResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;

public class RestartStep implements Step {

    private final VerifoneE105PaymentAccessory accessory;
    private final SystemRestartListener listener;

    public RestartStep(VerifoneE105PaymentAccessory accessory, SystemRestartListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void run() {
        ModuleAHandler restartA = new ModuleAHandler(accessory, this);
        ModuleBHandler restartB = new ModuleBHandler(accessory, this);

        // ModuleBHandler is reached only through this link, after ModuleAHandler returns the
        // reset-request result.
        restartA.registerHandler(ResultResponse.createResetRequest(), restartB);
        restartA.run();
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
