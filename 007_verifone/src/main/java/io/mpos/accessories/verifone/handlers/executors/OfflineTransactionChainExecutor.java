/*
 * Runs the offline EMV transaction step as a state machine driven by the phase field. send starts
 * an OfflineTransactionHandler, and each response reported back is routed by the current phase. In
 * PreMerchantCallback, a MerchantInfoCallback stores ICC information on the payment details and
 * asks the listener whether to continue past identification. The answer goes back to the accessory
 * through the same handler. The chosen phase then decides whether the next response ends in an
 * identified callback, or in online authorization, a decline, or the step executor.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.OfflineTransactionHandler;
import io.mpos.accessories.verifone.messages.StatusCode;
import io.mpos.accessories.verifone.messages.callbacks.commands.MerchantInfoCallback;
import io.mpos.accessories.verifone.messages.callbacks.responses.BooleanCallbackResponse;
import io.mpos.accessories.verifone.messages.commands.OfflineTransactionCommand;
import io.mpos.accessories.verifone.messages.params.FiveByteBlock;
import io.mpos.accessories.verifone.messages.responses.EmvTransactionResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.utils.EmvDataMapper;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.transactions.DefaultTransaction;

public class OfflineTransactionChainExecutor  extends AbstractStartExecutor {
  private OfflineTransactionHandler offlineHandler;
  /**
   * Starts at PreMerchantCallback and is changed only in handlePreMerchantCallback. It changes
   * before the answer is sent, so the next response is routed by the new phase.
   */
  private TransactionPhase phase = TransactionPhase.PreMerchantCallback;
  
  public OfflineTransactionChainExecutor(VerifoneE105PaymentAccessory accessory,DefaultTransaction transaction,
      CardProcessingStartTransactionListener listener){
    super( accessory, transaction, listener);
    
  }

  @Override
  public void send() {
    Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "executing now");
    OfflineTransactionCommand oct = new OfflineTransactionCommand(transaction);
    oct.setPinParam(new FiveByteBlock((byte)0, (byte)0, (byte)8, (byte)0, (byte)0));
    // Kept in a field because the later phases reuse it to send the callback answer and to read
    // its stored response.
    offlineHandler = new OfflineTransactionHandler(accessory, this, transaction, oct,listener);
    offlineHandler.send();
  }

  @Override
  public void setCommand(VerifoneResponse result) {
    Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","got response to process:"+result);
    switch(phase){
      case PreMerchantCallback:
        handlePreMerchantCallback(result);
        break;
      case JustIdentification:
        handleIdentificationResponse(result);
        break;
      case NormalTransaction:
        handleNormalResponse(result);
        break;
      default:
        // Nothing to do here
        break;
    }
    
  }

  private void handlePreMerchantCallback(VerifoneResponse result) {
    Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","now evaluating pre-merchant callback");
    if(result instanceof MerchantInfoCallback){
      Log.t("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","received domestic/local callback, now checking if eligible");
      MerchantInfoCallback callback = (MerchantInfoCallback) result;
      DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) (transaction.getPaymentDetails());
      PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
      // ICC data from the callback is attached to the payment details before the listener is
      // asked, so the listener's decision can use it.
      iccWrapper.setIccInformation(EmvDataMapper.createIccInformation(callback));
      boolean continue_ = listener.continueAfterIdentification(accessory, transaction);
      if(continue_){
        phase = TransactionPhase.NormalTransaction;
      } else {
        phase = TransactionPhase.JustIdentification;
      }
      BooleanCallbackResponse acceptable = new BooleanCallbackResponse();
      // The flag sent is the inverse of the listener's answer. Continuing sends false and moves to
      // NormalTransaction; stopping sends true and moves to JustIdentification.
      acceptable.setFlag(!continue_);
      offlineHandler.setCommand(acceptable);
      offlineHandler.send();
    } else {
      Log.e("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","did not received domestic/local callback, running cleanup/error handler now.");
      // In this phase, any response other than a MerchantInfoCallback goes to the executor
      // returned by createStepExecutor for that result.
      createStepExecutor(result).send();
    }
  }

  private void handleIdentificationResponse(VerifoneResponse result) {
    Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","now evaluating post-identification response");
    // Only the EMV_INTERNAL sub-status counts as the end of identification. The EMV data is then
    // taken from the handler's stored response, not from result, and cast to
    // EmvTransactionResponse.
    if(result.getSubStatus() == StatusCode.EMV_INTERNAL){
      Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","termination response for identification received");
      EmvTransactionResponse response = (EmvTransactionResponse) offlineHandler.getResponse();
      
      DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) (transaction.getPaymentDetails());
      PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper(paymentDetails);
      EmvDataMapper.applyCardholderDetails(iccWrapper.getIccInformation(), response);
      EmvDataMapper.applyEmvResult(response, transaction);
      Log.t("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor", "returning with identified");
      listener.identified(accessory, transaction);
    } else {
      createStepExecutor(result).send();
    }
  }

  private void handleNormalResponse(VerifoneResponse result) {
    Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","now evaluating normal transaction response");
    if(result.isSuccessful()){
      Log.d("VerifoneE105CardProcessingStartOfflineTransactionChainExecutor","got finish message for offline transaction");
      // Here result itself is cast, so a successful response of another type throws
      // ClassCastException.
      EmvTransactionResponse response = (EmvTransactionResponse) result;
      EmvDataMapper.applyEmvResult(response, transaction);
      switch (response.getSubStatus()) {
      // ARQC leads to online authorization with PIN entry reported as completed. AAC or AAR leads
      // to a decline with PIN entry reported as not completed. Any other sub-status goes to the
      // step executor.
      case EMV_ARQC:
        accessory.notifyPINEntryCompleted(true);
        listener.onlineAuthorization(accessory, transaction);
        break;
      case EMV_AAC:
      case EMV_AAR:
        accessory.notifyPINEntryCompleted(false);
        listener.declined(accessory, transaction);
        break;
      default:
        
        createStepExecutor(result).send();
        break;
      }
    } else {
      createStepExecutor(result).send();
    }
  }

}
