/*
 * Reads three key serial numbers (PED, SRED and end-to-end) from the accessory in one chain and
 * reports their encryption states together as EncryptionDetails. send links a
 * ConfigurationModuleHandler to three EncryptionStateHandlers, each registered after the one
 * before. setCommand reads the stored response of all three handler fields, so send must have set
 * them first.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.VerifoneE105PaymentAccessory;
import io.mpos.accessories.verifone.handlers.ConfigurationModuleHandler;
import io.mpos.accessories.verifone.handlers.EncryptionStateHandler;
import io.mpos.accessories.verifone.messages.commands.GetKsnCommand;
import io.mpos.accessories.verifone.messages.responses.BufferSizeResponse;
import io.mpos.accessories.verifone.messages.responses.EncryptionStateResponse;
import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.listener.EncryptionGetStatusListener;

public class EncryptionStatusExecutor implements Executor {

  private final VerifoneE105PaymentAccessory accessory;
  private final EncryptionGetStatusListener listener;
  private EncryptionStateHandler pinHandler;
  private EncryptionStateHandler sredHandler;
  private EncryptionStateHandler genericHandler;

  public EncryptionStatusExecutor(
      VerifoneE105PaymentAccessory verifoneE105PaymentAccessory,
      EncryptionGetStatusListener listener) {
    this.accessory = verifoneE105PaymentAccessory;
    this.listener = listener;
  }

  @Override
  public void send() {
    ConfigurationModuleHandler emh = new ConfigurationModuleHandler(accessory, this);
    pinHandler = new EncryptionStateHandler(accessory, this);
    pinHandler.setCommand(GetKsnCommand.createPedKsn());
    sredHandler = new EncryptionStateHandler(accessory, this);
    sredHandler.setCommand(GetKsnCommand.createSredKsn());
    genericHandler = new EncryptionStateHandler(accessory, this);
    genericHandler.setCommand(GetKsnCommand.createE2eKsn());
    
    // The chain order is configuration module, then PED KSN, then SRED KSN, then E2E KSN. Each
    // link is keyed on a default response of the type the previous step is expected to produce.
    emh.registerHandler(BufferSizeResponse.createDefault(), pinHandler  );
    pinHandler.registerHandler(EncryptionStateResponse.createDefault(), sredHandler );
    sredHandler.registerHandler(EncryptionStateResponse.createDefault(), genericHandler );
    emh.send();
  }

  @Override
  public void setCommand(VerifoneResponse result) {

    if(result.isSuccessful()){
      EncryptionDetails enc = new EncryptionDetails();
      // On success all three handlers are read. This assumes each holds an
      // EncryptionStateResponse; a different type throws ClassCastException, and a null response
      // throws NullPointerException.
      enc.setPinState(((EncryptionStateResponse)pinHandler.getResponse()).getEncryptionState());
      enc.setSredState(((EncryptionStateResponse)sredHandler.getResponse()).getEncryptionState());
      enc.setGenericState(((EncryptionStateResponse)genericHandler.getResponse()).getEncryptionState());
      listener.success(accessory, enc);
    } else {
      listener.failure(accessory, result.getError());
    }
    
  }

}
