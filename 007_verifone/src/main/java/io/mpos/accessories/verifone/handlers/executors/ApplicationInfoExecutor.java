/*
 * Sends the index of a given application back to the accessory as an IntegerCallbackResponse.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.messages.callbacks.responses.IntegerCallbackResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;

public class ApplicationInfoExecutor implements Executor {
    private DefaultApplicationInformation applicationInfo;
    private VerifoneE105PaymentAccessory accessory;

    public ApplicationInfoExecutor(final VerifoneE105PaymentAccessory accessory, final ApplicationInformation information) {

        this.accessory = accessory;
        // The cast requires the ApplicationInformation passed in to be a
        // DefaultApplicationInformation; any other implementation throws ClassCastException here.
        applicationInfo = (DefaultApplicationInformation) information;
    }

    @Override
    public void send() {
        IntegerCallbackResponse scriptResponse = new IntegerCallbackResponse();
        scriptResponse.setIntValue(applicationInfo.getIndex());
        accessory.sendData(scriptResponse.toBytes());
    }

    /**
     * Does nothing, so a response routed back to this executor has no effect.
     */
    @Override
    public void setCommand(VerifoneResponse response) {

    }
}
