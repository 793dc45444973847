/*
 * Asks the accessory for an encrypted PIN. It enables the PED, runs the PIN request, then disables
 * the PED, each step linked to the expected response of the one before. setCommand reports one of
 * three outcomes: success with the SRED KSN and data body, a cancel when the cardholder aborted,
 * or any other failure through FailureHandler. accessory and listener are package-private because
 * FailureHandler reads them.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.PinRequestHandler;
import io.mpos.accessories.verifone.handlers.PedEnableHandler;
import io.mpos.accessories.verifone.handlers.PedDisableHandler;
import io.mpos.accessories.verifone.messages.ResponseCode;
import io.mpos.accessories.verifone.messages.StatusCode;
import io.mpos.accessories.verifone.messages.responses.SredDataResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneEventResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.specs.helper.ByteHelper;

public class PinRequestExecutor implements Executor {
  
  VerifoneE105PaymentAccessory accessory;
  private DefaultTransaction transaction;
  CardProcessingRequestPINListener listener;
  private PinRequestHandler pinHandler;
  
  public PinRequestExecutor(VerifoneE105PaymentAccessory accessory, DefaultTransaction transaction, CardProcessingRequestPINListener listener){
    this.accessory = accessory;
    this.transaction = transaction;
    this.listener = listener;
  }

  @Override
  public void send() {
    PedEnableHandler alt = new PedEnableHandler(accessory,this);
    pinHandler = new PinRequestHandler(accessory,this,listener);
    PedDisableHandler vh = new PedDisableHandler(accessory,this);
    
    alt.registerHandler(VerifoneEventResponse.createDefault(),pinHandler );
    // The PED disable step is linked after a SredDataResponse, so it runs once the encrypted PIN
    // data has come back.
    pinHandler.registerHandler(SredDataResponse.createDefault(), vh);
    
    alt.send();
  }

  @Override
  public void setCommand(VerifoneResponse result) {
    
    if(result.isSuccessful()){
      SredDataResponse sdr = (SredDataResponse) pinHandler.getResponse();
      // The KSN arrives as a hex string and is converted to bytes; the data body is passed on as
      // returned.
      listener.success(accessory,transaction, ByteHelper.fromHexString(sdr.getSredDataKsn()), sdr.getSredDataBody());
    } else if(result.getStatus() == ResponseCode.EXECUTION_ERROR && result.getSubStatus() == StatusCode.PIN_ABORT){
      // the cardholder cancelled the PIN entry
      listener.cancel(accessory,transaction);
    } else {
      new FailureHandler(this, result).send();
    }
  }

}
