/*
 * Finishes a failed SetConfigurationStep using that step's package-private accessory and listener.
 * A LimitsResponse is reported at once. Any other failure first runs an InfoHandler, then reports
 * the stored failure, whatever the info response was.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.flows.InfoHandler;
import io.mpos.accessories.verifone.response.LimitsResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

class SetConfigurationRetryStep implements Step {

    final SetConfigurationStep owner;
    private final VerifoneResponse result;

    SetConfigurationRetryStep(SetConfigurationStep owner, VerifoneResponse result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (result instanceof LimitsResponse) {
            owner.listener.failure(owner.accessory, result.toError());
        } else {
            new InfoHandler(owner.accessory, this).run();
        }
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        owner.listener.failure(owner.accessory, result.toError());
    }
}
