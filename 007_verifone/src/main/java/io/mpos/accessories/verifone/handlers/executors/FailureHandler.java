/*
 * Ends a failed PIN request by reporting the original error to the PIN listener. When the failure
 * came as a SredDataResponse, it first sends a PED disable command.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.handlers.PedDisableHandler;
import io.mpos.accessories.verifone.messages.responses.SredDataResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

class FailureHandler implements Executor {
  final PinRequestExecutor parent;
  private final VerifoneResponse response;

  FailureHandler(PinRequestExecutor pinRequestExecutor,VerifoneResponse result) {
    this.parent = pinRequestExecutor;
    response = result;
  }

  @Override
  public void send() {
    if(response instanceof SredDataResponse){
      new PedDisableHandler(parent.accessory,this).send();
    } else {
      // With no disable step, setCommand is called directly. It ignores its argument and reports
      // the stored response's error, so null is fine here.
      setCommand(null);
    }
  }

  @Override
  public void setCommand(VerifoneResponse result) {
    parent.listener.failure(parent.accessory,null,response.getError());
  }
}
