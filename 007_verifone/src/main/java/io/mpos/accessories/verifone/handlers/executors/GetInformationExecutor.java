/*
 * Reads terminal details and battery status with two chained queries: a GetConfigHandler step,
 * followed on its default TerminalInfoResponse by a GetStatusHandler step. setCommand then
 * combines the responses stored in both handlers. On success the battery state and level are
 * written to the accessory before the listener gets a DefaultAccessoryDetails built from the
 * terminal info. On failure only the error is passed on.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.GetStatusHandler;
import io.mpos.accessories.verifone.handlers.GetConfigHandler;
import io.mpos.accessories.verifone.messages.responses.CardInfoResponse;
import io.mpos.accessories.verifone.messages.responses.TerminalInfoResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;

public class GetInformationExecutor implements Executor {

    private final VerifoneE105PaymentAccessory accessory;
    private final SystemGetInformationListener listener;

    /**
     * Both handler fields are assigned in send, and setCommand reads their stored responses, so
     * send must run first.
     */
    private GetConfigHandler detailsHandler;
    private GetStatusHandler responseHandler;

    public GetInformationExecutor(VerifoneE105PaymentAccessory accessory, final SystemGetInformationListener listener) {
        this.accessory = accessory;
        this.listener = listener;
    }
    @Override
    public void send() {
        detailsHandler = new GetConfigHandler(accessory, this);
        responseHandler = new GetStatusHandler(accessory, this);
        detailsHandler.registerHandler(TerminalInfoResponse.createDefault(), responseHandler);
        detailsHandler.send();
    }

    @Override
    public void setCommand(VerifoneResponse response) {
        if (response.isSuccessful()) {
            // The casts assume the status handler holds a CardInfoResponse and the details handler
            // holds a TerminalInfoResponse; another type throws ClassCastException.
            accessory.setBatteryState(((CardInfoResponse) responseHandler.getResponse()).getBatteryState());
            accessory.setBatteryLevel(((CardInfoResponse) responseHandler.getResponse()).getBatteryLevel());
            String terminalId = ((TerminalInfoResponse) detailsHandler.getResponse()).getTerminalId();
            String merchantName = ((TerminalInfoResponse) detailsHandler.getResponse()).getMerchantName();
            String merchantId = ((TerminalInfoResponse) detailsHandler.getResponse()).getMerchantId();
            String displayText = ((TerminalInfoResponse) detailsHandler.getResponse()).getDisplayText();
            // The argument order is terminal id, merchant name, merchant id, then display text.
            DefaultAccessoryDetails details = new DefaultAccessoryDetails(terminalId, merchantName, merchantId, displayText);
            listener.success(accessory, details);
        } else {
           listener.failure(accessory, response.getError());
        }
    }
}
