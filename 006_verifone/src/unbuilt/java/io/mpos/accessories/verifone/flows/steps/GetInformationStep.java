/*
 * Collects the E105's identity and battery data and hands it to a SystemGetInformationListener.
 * run links a ReadFlow to a ConfirmFlow, and both call back into this step. When the chain
 * finishes, onResponse does one of two things. On success it stores the battery state and level
 * from the ConfirmFlow's saved response on the accessory, then builds the details from the
 * ReadFlow's saved response and reports them. Otherwise it reports the response's error. run must
 * be called first, because it sets the two flow fields that onResponse reads.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.ConfirmFlow;
import io.mpos.accessories.verifone.flows.ReadFlow;
import io.mpos.accessories.verifone.response.BatteryStateResponse;
import io.mpos.accessories.verifone.response.TextDataResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

public class GetInformationStep implements Step {

    private final VerifoneE105PaymentAccessory accessory;
    private final SystemGetInformationListener listener;
    private ReadFlow readFlow;
    private ConfirmFlow confirmFlow;

    public GetInformationStep(VerifoneE105PaymentAccessory accessory, SystemGetInformationListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public void run() {
        readFlow = new ReadFlow(accessory, this);
        confirmFlow = new ConfirmFlow(accessory, this);

        // The ConfirmFlow is registered under the text-data response template, so it follows the
        // read only when that response comes back.
        readFlow.registerHandler(TextDataResponse.createTextData(), confirmFlow);
        readFlow.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        if (response.isSuccess()) {
            // These casts expect the ConfirmFlow's saved response to be a BatteryStateResponse and
            // the ReadFlow's to be a TextDataResponse. Any other type throws ClassCastException
            // here.
            AccessoryBatteryState batteryState = ((BatteryStateResponse) confirmFlow.getResponse()).getBatteryState();
            accessory.setBatteryState(batteryState);
            int batteryLevel = ((BatteryStateResponse) confirmFlow.getResponse()).getBatteryLevel();
            accessory.setBatteryLevel(batteryLevel);

            String serial = ((TextDataResponse) readFlow.getResponse()).getCardNumber();
            String version1 = ((TextDataResponse) readFlow.getResponse()).getLine1();
            String version2 = ((TextDataResponse) readFlow.getResponse()).getLine2();
            String variant = ((TextDataResponse) readFlow.getResponse()).getExtra();

            DefaultAccessoryDetails accessoryDetails = new DefaultAccessoryDetails(serial, version1, version2, variant);

            listener.success(accessory, accessoryDetails, AccessoryType.VERIFONE_E105);
        } else {
            listener.failure(accessory, response.toError());
        }
    }
}
