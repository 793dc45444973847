/*
 * Drives the offline EMV phase of a card transaction as a three-stage state machine. run() sends
 * an offline transaction command through an OfflineTransactionHandler that calls back into
 * onResponse. The stage field chooses how each reply is read. The first reply must be a
 * merchant-info callback: card data is stored, the listener decides whether to continue, and the
 * same handler is re-run with a confirmation. The later reply then ends in identified, online
 * authorization, declined or an error step.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.flows.OfflineTransactionHandler;
import io.mpos.accessories.verifone.protocol.ResultCode;
import io.mpos.accessories.verifone.callback.request.ConfirmationRequest;
import io.mpos.accessories.verifone.callback.response.MerchantInfoCallback;
import io.mpos.accessories.verifone.command.OfflineTransactionCommand;
import io.mpos.accessories.verifone.enums.ByteSequence;
import io.mpos.accessories.verifone.response.EmvTransactionResponse;
import io.mpos.accessories.verifone.response.VerifoneResponse;
import io.mpos.accessories.verifone.support.IccMapper;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

public class CardProcessingStartOfflineTransactionChainExecutor extends AbstractStep {

    /**
     * Created in run() and reused for the confirmation round, so both requests and the final
     * response go through the same handler.
     */
    private OfflineTransactionHandler offlineChain;

    // decides how the next response of the offline chain is evaluated
    private OfflineStage stage = OfflineStage.PreMerchantCallback;

    public CardProcessingStartOfflineTransactionChainExecutor(VerifoneE105PaymentAccessory accessory, DefaultTransaction transaction, CardProcessingStartTransactionListener listener) {
        super(accessory, transaction, listener);
    }

    @Override
    public void run() {

        Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "executing now");

        OfflineTransactionCommand offlineTransactionCommand = new OfflineTransactionCommand(transaction);
        offlineTransactionCommand.setSecureChannel(new ByteSequence((byte) 0x00, (byte) 0x00, (byte) 0x08, (byte) 0x00, (byte) 0x00));

        // The handler gets this step as its callback and the transaction listener as well, so
        // replies come back to onResponse.
        offlineChain = new OfflineTransactionHandler(accessory, this, transaction, offlineTransactionCommand, listener);
        offlineChain.run();
    }

    @Override
    public void onResponse(VerifoneResponse response) {
        Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "got response to process:" + response);

        // The stage starts at PreMerchantCallback and is changed only in
        // handlePreMerchantCallback, before the handler is re-run. Later replies are therefore
        // read by the branch chosen there.
        switch (stage) {
            case PreMerchantCallback:
                handlePreMerchantCallback(response);
                break;
            case JustIdentification:
                handleJustIdentificationResponse(response);
                break;
            case NormalTransaction:
                handleNormalTransactionResponse(response);
                break;
        }    
    }

    private void handlePreMerchantCallback(VerifoneResponse response) {
        Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "now evaluating pre-merchant callback");
        // Any other reply in this stage, including a failure, is treated as an error and goes to
        // the error step.
        if (response instanceof MerchantInfoCallback) {
            Log.t("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "received domestic/local callback, now checking if eligible");
            MerchantInfoCallback callback = (MerchantInfoCallback) response;
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);

            // Card data from the callback is stored in the payment details before the listener is
            // asked, so the listener can base its decision on it.
            wrapper.setIccInformation(IccMapper.toIccInformation(callback));

            // Example: if the listener returns true, the stage becomes NormalTransaction and the
            // confirmation flag is false. If it returns false, the stage becomes
            // JustIdentification and the flag is true.
            boolean identification = listener.continueAfterIdentification(accessory, transaction);

            if (identification) {
                // The stage must be set before offlineChain.run(), because the reply to the
                // confirmation is dispatched by this value.
                stage = OfflineStage.NormalTransaction;
            } else {
                stage = OfflineStage.JustIdentification;
            }

            ConfirmationRequest confirmationRequest = new ConfirmationRequest();
            confirmationRequest.setFlag(!identification);

            // The same handler instance is reused, so getResponse() in the later stages returns
            // the reply to this confirmation.
            offlineChain.setCallbackRequest(confirmationRequest);
            offlineChain.run();

        } else {
            Log.e("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "did not received domestic/local callback, running cleanup/error handler now.");

            StepCallback callback = createErrorStep(response);
            callback.run();
        }
    }

    private void handleJustIdentificationResponse(VerifoneResponse response) {
        Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "now evaluating post-identification response");

        // Only an EMV_INTERNAL status counts as the expected end of an identification-only run.
        // Any other reply, successful or not, goes to the error step.
        if (response.getSw2() == ResultCode.EMV_INTERNAL) {

            Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "termination response for identification received");

            // Reads the handler's stored response and casts it; the reply must be an
            // EmvTransactionResponse.
            EmvTransactionResponse finishMessage = (EmvTransactionResponse) offlineChain.getResponse();

            //applying card data from the last response
            DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
            PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(paymentDetails);

            // Adds the finish message's card data to the ICC information set during the
            // pre-merchant stage.
            IccMapper.applyCardData(wrapper.getIccInformation(), finishMessage);

            //applying data set to transaction
            IccMapper.applyToTransaction(finishMessage, transaction);

            Log.t("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "returning with identified");
            this.listener.identified(accessory, transaction);
        } else {
            StepCallback callback = createErrorStep(response);
            callback.run();
        }
    }

    private void handleNormalTransactionResponse(VerifoneResponse response) {
        Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "now evaluating normal transaction response");

        // A successful reply is cast to EmvTransactionResponse; a success of another type throws
        // ClassCastException.
        if (response.isSuccess()) {
            Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "got finish message for offline transaction");
            EmvTransactionResponse finishMessage = (EmvTransactionResponse) response;
            IccMapper.applyToTransaction(finishMessage, transaction);

            // The status word decides the outcome. ARQC marks PIN entry as completed and asks for
            // online authorization. AAR and AAC mark it as not completed and report a decline. Any
            // other status goes to the error step.
            switch (finishMessage.getSw2()) {
                case EMV_ARQC:
                    this.accessory.notifyPINEntryCompleted(true);
                    this.listener.onlineAuthorization(this.accessory, this.transaction);
                    break;
                case EMV_AAR:
                    //fallthrough
                case EMV_AAC:
                    this.accessory.notifyPINEntryCompleted(false);
                    this.listener.declined(accessory, transaction);
                    break;
                default:
                    StepCallback callback = createErrorStep(response);
                    callback.run();
                    break;
            }
        } else {
            StepCallback callback = createErrorStep(response);
            callback.run();
        }
    }

}
