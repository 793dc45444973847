/*
 * Sends the first system authentication step with caller-supplied bytes and turns the
 * KeyDataResponse into an AuthenticationChallenge that carries both challenge data and a KSN. send
 * keeps the DefaultResponseHandler in a field so that setCommand can read its stored response.
 * send must therefore run first.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.DefaultResponseHandler;
import io.mpos.accessories.verifone.messages.commands.SystemAuthStep1Command;
import io.mpos.accessories.verifone.messages.responses.KeyDataResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.specs.helper.ByteHelper;

public class KsnChallengeExecutor implements Executor {

  private final VerifoneE105PaymentAccessory accessory;
  private final GenericOperationSuccessFailureListener listener;
  private final byte[] data;
  private DefaultResponseHandler handler;

  public KsnChallengeExecutor(VerifoneE105PaymentAccessory accessory,
      GenericOperationSuccessFailureListener listener, byte[] data) {
    this.accessory = accessory;
    this.listener = listener;
    // Copies the caller's bytes so later changes to the array do not affect the command; a null
    // array throws here.
    this.data = data.clone();
  }

  @Override
  public void send() {
    handler = new DefaultResponseHandler(accessory, this);
    handler.setCommand(new SystemAuthStep1Command(this.data));
    handler.send();
  }

  @Override
  public void setCommand(VerifoneResponse result) {
    if(result.isSuccessful()){
      KeyDataResponse k = (KeyDataResponse) handler.getResponse();
      AuthenticationChallenge challenge = new AuthenticationChallenge();
      // Block A becomes the encoded challenge data. Block D becomes the KSN, written as uppercase
      // hex by ByteHelper.
      challenge.setAndEncodeData(k.getBlockA());
      challenge.setKsn(ByteHelper.toHexShortString(k.getBlockD()).toUpperCase());
      listener.onOperationSuccess(accessory, challenge );
    } else {
      listener.onOperationFailure(accessory, result.getError());
    }
  }

}
