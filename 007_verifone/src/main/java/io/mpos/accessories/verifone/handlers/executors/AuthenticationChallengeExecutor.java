/*
 * Sends the second system authentication step to the accessory with caller-supplied bytes and
 * returns the reply to the listener as an AuthenticationChallenge. send wraps a
 * SystemAuthStep2Command in an ErrorResponseHandler and keeps that handler in a field, because
 * setCommand later reads the handler's stored response. setCommand therefore has to run only after
 * send.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.ErrorResponseHandler;
import io.mpos.accessories.verifone.messages.commands.SystemAuthStep2Command;
import io.mpos.accessories.verifone.messages.responses.DualBlockResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

public class AuthenticationChallengeExecutor implements Executor {

  private final VerifoneE105PaymentAccessory accessory;
  private final GenericOperationSuccessFailureListener listener;
  private final byte[] data;
  private ErrorResponseHandler handler;

  public AuthenticationChallengeExecutor(
      VerifoneE105PaymentAccessory verifoneE105PaymentAccessory,
      GenericOperationSuccessFailureListener listener, byte[] data) {
    this.accessory = verifoneE105PaymentAccessory;
    this.listener = listener;
    // Cloning means later changes to the caller's array do not reach the command. A null array
    // throws NullPointerException here.
    this.data = data.clone();
    
  }

  @Override
  public void send() {
    handler = new ErrorResponseHandler(accessory, this);
    handler.setCommand(new SystemAuthStep2Command(this.data));
    handler.send();
  }

  @Override
  public void setCommand(VerifoneResponse result) {
    if(result.isSuccessful()){
      // The cast assumes a successful reply is a DualBlockResponse; any other type throws
      // ClassCastException.
      DualBlockResponse k = (DualBlockResponse) handler.getResponse();
      AuthenticationChallenge challenge = new AuthenticationChallenge();
      challenge.setAndEncodeData(k.getCombinedData());
      listener.onOperationSuccess(accessory, challenge );
    } else {
      listener.onOperationFailure(accessory, result.getError());
    }
  }

}
