/*
 * Sends an application selection request carrying the index of the chosen application, and ignores
 * any response delivered to it.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.callback.request.ApplicationSelectionRequest;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;

public class SelectApplicationStep implements Step {

    private VerifoneE105PaymentAccessory accessory;
    private DefaultApplicationInformation applicationInformation;

    public SelectApplicationStep(final VerifoneE105PaymentAccessory accessory,
                                 final ApplicationInformation applicationInformation) {
        this.accessory = accessory;
        // The cast requires a DefaultApplicationInformation; any other ApplicationInformation
        // throws ClassCastException at construction.
        this.applicationInformation = (DefaultApplicationInformation) applicationInformation;
    }

    @Override
    public void run() {
        ApplicationSelectionRequest applicationSelectionCommand = new ApplicationSelectionRequest();
        applicationSelectionCommand.setIndex(applicationInformation.getIndex());

        // The bytes go straight to the accessory rather than through a CommandHandler, so this
        // step parses and routes no reply.
        accessory.sendData(applicationSelectionCommand.buildCommand());
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        return;
    }
}
