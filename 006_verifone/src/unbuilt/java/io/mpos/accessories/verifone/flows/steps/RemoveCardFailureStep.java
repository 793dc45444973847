/*
 * Reports a card-removal failure to the parent RemoveCardStep's listener. A LimitsResponse is
 * reported at once. Any other response first runs a ReaderStatusHandler with this step as the
 * callback, and the failure is reported when that handler answers.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.flows.ReaderStatusHandler;
import io.mpos.accessories.verifone.response.LimitsResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;

class RemoveCardFailureStep implements Step {

    final RemoveCardStep parent;
    private final VerifoneResponse response;

    RemoveCardFailureStep(RemoveCardStep parent, VerifoneResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        if (response instanceof LimitsResponse) {
            parent.listener.failure(parent.accessory, response.toError());
        } else {
            new ReaderStatusHandler(parent.accessory, this).run();
        }
    }

    @Override
    public void onResponse(VerifoneResponse result) {
        // The handler's reply is ignored; the error comes from the response stored at
        // construction.
        parent.listener.failure(parent.accessory, response.toError());
    }
}
