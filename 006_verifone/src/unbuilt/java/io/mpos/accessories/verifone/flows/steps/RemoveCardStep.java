/*
 * Detects card removal and reports to a CardProcessingRemoveCardListener. run links a
 * ReaderInitHandler to a DelayedHandler on a success sample, and the DelayedHandler to a
 * ReaderStatusHandler on magstripe or awaiting card samples. It then starts the ReaderInitHandler.
 * All three handlers report to onResponse.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.DelayedHandler;
import io.mpos.accessories.verifone.flows.ReaderInitHandler;
import io.mpos.accessories.verifone.flows.ReaderStatusHandler;
import io.mpos.accessories.verifone.response.CardDetectionResponse;
import io.mpos.accessories.verifone.response.SuccessResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;

public class RemoveCardStep implements Step {

    final VerifoneE105PaymentAccessory accessory;
    final CardProcessingRemoveCardListener listener;

    public RemoveCardStep(final VerifoneE105PaymentAccessory accessory,
                          final CardProcessingRemoveCardListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void run() {
        ReaderInitHandler readerInitFlow = new ReaderInitHandler(accessory, this);
        DelayedHandler delayedFlow = new DelayedHandler(accessory, this);
        ReaderStatusHandler readerStatusFlow = new ReaderStatusHandler(accessory, this);

        readerInitFlow.registerHandler(SuccessResponse.createSuccess(), delayedFlow);
        delayedFlow.registerHandler(CardDetectionResponse.createMagstripeCard(), readerStatusFlow);
        delayedFlow.registerHandler(CardDetectionResponse.createAwaitingCard(), readerStatusFlow);

        readerInitFlow.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        // Any successful reply reports success. An unsuccessful one goes to RemoveCardFailureStep,
        // which reports its error, after a reader status check unless it is a LimitsResponse.
        if (response.isSuccess()) {
            listener.success(accessory);
        } else {
            new RemoveCardFailureStep(this, response).run();
        }
    }
}
