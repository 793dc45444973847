/*
 * Requests PIN entry for a transaction and reports the outcome to a
 * CardProcessingRequestPINListener. run links a VerifyFlow to a PinHandler on a plain sample and
 * the PinHandler to a SignFlow on a PIN entry sample, then starts the VerifyFlow. onResponse reads
 * the PIN result stored in the PinHandler and reports either success with the key serial number
 * and PIN data, or a cancel on abort or timeout. Any other result goes to PinFailureStep.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.PinHandler;
import io.mpos.accessories.verifone.flows.SignFlow;
import io.mpos.accessories.verifone.flows.VerifyFlow;
import io.mpos.accessories.verifone.response.PinEntryResponse;
import io.mpos.accessories.verifone.response.PlainResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;

public class PinStep implements Step {

    VerifoneE105PaymentAccessory accessory;
    private DefaultTransaction transaction;
    CardProcessingRequestPINListener listener;
    /**
     * This is a field because onResponse reads the PinHandler's stored response. It is null until
     * run is called.
     */
    private PinHandler pinFlow;

    public PinStep(final VerifoneE105PaymentAccessory accessory,
                   final DefaultTransaction transaction,
                   final CardProcessingRequestPINListener listener) {
        this.accessory = accessory;
        this.transaction = transaction;
        this.listener = listener;
    }

    @Override
    public void run() {
        VerifyFlow verifyFlow = new VerifyFlow(accessory, this);
        pinFlow = new PinHandler(accessory, this, listener);
        SignFlow signFlow = new SignFlow(accessory, this);

        verifyFlow.registerHandler(PlainResponse.createBasicRequest(), pinFlow);
        pinFlow.registerHandler(PinEntryResponse.createPinRequest(), signFlow);
        verifyFlow.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {

        // The cast requires the PinHandler's response to be a PinEntryResponse. On success the hex
        // key serial number is converted to bytes for the listener. The argument is used only when
        // handing off to PinFailureStep.
        PinEntryResponse pinResponse = (PinEntryResponse) pinFlow.getResponse();

        // terminal processed PIN input

        if (pinResponse.isSuccess()) {
            // inform listener
            this.listener.success(accessory, this.transaction, ByteHelper.fromHexString(pinResponse.getKeySerialNumber()), pinResponse.getPinData());
        } else if (pinResponse.isPinAborted() || pinResponse.isPinTimeout()) {
            // cancel transaction
            this.listener.cancel(accessory, this.transaction);
        } else {
            new PinFailureStep(this, response).run();
        }
    }
}
