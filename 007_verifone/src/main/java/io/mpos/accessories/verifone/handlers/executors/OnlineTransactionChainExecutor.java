/*
 * Runs the online EMV transaction step and ends it with approval, a decline or a hand-off to the
 * step executor. send passes an EmvOnlineTransactionCommand to an OfflineHandler and links four
 * EmvTransactionResponse variants to a smartcard deactivate step. A success response from that
 * step leads to a disable step, and a status response from the disable step leads to a
 * CardHandler. setCommand reads the EMV data from the first handler's stored response, through the
 * chainHandler field set in send.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.OfflineHandler;
import io.mpos.accessories.verifone.handlers.SmartcardDeactivateHandler;
import io.mpos.accessories.verifone.handlers.SmartcardDisableHandler;
import io.mpos.accessories.verifone.handlers.CardHandler;
import io.mpos.accessories.verifone.messages.commands.EmvOnlineTransactionCommand;
import io.mpos.accessories.verifone.messages.responses.EmvTransactionResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneStatusResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneSuccessResponse;
import io.mpos.accessories.verifone.utils.EmvDataMapper;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.helper.Log;
import io.mpos.shared.transactions.DefaultTransaction;

public class OnlineTransactionChainExecutor extends AbstractStartExecutor {
  private OfflineHandler chainHandler;
  
  public OnlineTransactionChainExecutor(VerifoneE105PaymentAccessory accessory, CardProcessingStartTransactionListener listener, DefaultTransaction transaction){
    super(accessory, transaction, listener);
  }

  @Override
  public void send() {
    Log.d("VerifoneE105CardProcessingStartOnlineTransactionChainExecutor", "now executing");
    EmvOnlineTransactionCommand cmd = new EmvOnlineTransactionCommand(transaction);

    chainHandler = new OfflineHandler(accessory, this);
    chainHandler.setCommand(cmd);
    // Define OK-Step
    SmartcardDeactivateHandler okStep = new SmartcardDeactivateHandler(accessory,this);
    
    // Define next step
    SmartcardDisableHandler ocStep = new SmartcardDisableHandler(accessory,this);
    
    // Define last step
    CardHandler cardStep = new CardHandler(accessory,this); 
    
    // Register all step links
    
    chainHandler.registerHandler(EmvTransactionResponse.createDefault(), okStep);
    // All four EmvTransactionResponse variants continue into the same deactivate step, so the
    // cleanup steps run whichever variant comes back.
    chainHandler.registerHandler(EmvTransactionResponse.createAlternate(), okStep);
    chainHandler.registerHandler(EmvTransactionResponse.createThird(), okStep);
    chainHandler.registerHandler(EmvTransactionResponse.createFourth(), okStep);
    
    okStep.registerHandler(VerifoneSuccessResponse.createDefault(), ocStep);
    ocStep.registerHandler(VerifoneStatusResponse.createDefault(), cardStep);
    

    chainHandler.send();
  }

  @Override
  public void setCommand(VerifoneResponse result) {
    // Last step for online transaction: check if finished with success (done) or failed
    Log.d("VerifoneE105CardProcessingStartOnlineTransactionChainExecutor","now processing response");
    if(result.isSuccessful()){
      Log.d("VerifoneE105CardProcessingStartOnlineTransactionChainExecutor","got finish message for online transaction");
      // The EMV result is read from the first handler rather than from result, which may come from
      // a later step in the chain.
      EmvTransactionResponse response = currentResult();
      EmvDataMapper.applyEmvResult(response, transaction);
      // TC approves and AAC or AAR declines. Both report PIN entry completed as true, unlike the
      // offline decline path. Any other sub-status goes to the step executor.
      switch (response.getSubStatus()) {
      case EMV_TC:
        accessory.notifyPINEntryCompleted(true);
        listener.approved(accessory, transaction);
        break;
      case EMV_AAC:
      case EMV_AAR:
        accessory.notifyPINEntryCompleted(true);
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

  /**
   * A stored response that is not an EmvTransactionResponse throws ClassCastException here.
   */
  private EmvTransactionResponse currentResult() {
    return (EmvTransactionResponse) chainHandler.getResponse();
  }
}
