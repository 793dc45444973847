package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.ConfigurationModuleHandler;
import io.mpos.accessories.verifone.handlers.ResponseQHandler;
import io.mpos.accessories.verifone.messages.commands.GetKsnCommand;
import io.mpos.accessories.verifone.messages.responses.BufferSizeResponse;
import io.mpos.accessories.verifone.messages.responses.EncryptionStateResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

public class EncryptionStatusExecutor implements Executor {

  private final VerifoneE105PaymentAccessory accessory;
  private final EncryptionGetStatusListener listener;
  private ResponseQHandler pinHandler;
  private ResponseQHandler sredHandler;
  private ResponseQHandler genericHandler;

  public EncryptionStatusExecutor(
      VerifoneE105PaymentAccessory verifoneE105PaymentAccessory,
      EncryptionGetStatusListener listener) {
    this.accessory = verifoneE105PaymentAccessory;
    this.listener = listener;
  }

  @Override
  public void send() {
    ConfigurationModuleHandler emh = new ConfigurationModuleHandler(accessory, this);
    pinHandler = new ResponseQHandler(accessory, this);
    pinHandler.setCommand(GetKsnCommand.createPedKsn());
    sredHandler = new ResponseQHandler(accessory, this);
    sredHandler.setCommand(GetKsnCommand.createSredKsn());
    genericHandler = new ResponseQHandler(accessory, this);
    genericHandler.setCommand(GetKsnCommand.createE2eKsn());
    
    emh.registerHandler(BufferSizeResponse.createDefault(), pinHandler  );
    pinHandler.registerHandler(EncryptionStateResponse.create(), sredHandler );
    sredHandler.registerHandler(EncryptionStateResponse.create(), genericHandler );
    emh.send();
  }

  @Override
  public void setCommand(VerifoneResponse result) {

    if(result.isSuccessful()){
      EncryptionDetails enc = new EncryptionDetails();
      enc.setPinState(((EncryptionStateResponse)pinHandler.getResponse()).getState());
      enc.setSredState(((EncryptionStateResponse)sredHandler.getResponse()).getState());
      enc.setGenericState(((EncryptionStateResponse)genericHandler.getResponse()).getState());
      listener.success(accessory, enc);
    } else {
      listener.failure(accessory, result.getError());
    }
    
  }

}
