/*
 * Handles a failed PIN reply for a PinStep. A PinEntryResponse first runs a SignFlow with this
 * step as the callback; any other response is reported straight away. The failure carries the
 * stored response's error and a null transaction.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.flows.SignFlow;
import io.mpos.accessories.verifone.response.PinEntryResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

class PinFailureStep implements Step {

    final PinStep parent;
    private final VerifoneResponse response;

    PinFailureStep(PinStep parent, VerifoneResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        if (response instanceof PinEntryResponse) {
            new SignFlow(parent.accessory, this).run();
        } else {
            onResponse(null);
        }
    }

    @Override
    public void onResponse(VerifoneResponse result) {
        parent.listener.failure(parent.accessory, null, response.toError());
    }
}
