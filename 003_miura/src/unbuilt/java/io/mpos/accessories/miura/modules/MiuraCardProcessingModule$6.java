/*
 * Relays the four outcomes of an OnlinePinChainHandler to a CardProcessingRequestPINListener for
 * one stored transaction. Each callback first removes the handler from the object that access$000
 * returns for the module. Only then does it call the matching listener method with the module's
 * mAccessory and the transaction. So the handler is always deregistered before the listener
 * reacts, whichever outcome occurs.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.OnlinePinChainHandler;
import io.mpos.accessories.miura.chain.OnlinePinData;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelBypassFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;

final class MiuraCardProcessingModule$6
  implements GenericOperationSuccessCancelBypassFailureListener<OnlinePinChainHandler, OnlinePinData>
{
  private CardProcessingRequestPINListener listener;
  private DefaultTransaction transaction;
  private MiuraCardProcessingModule module;

  MiuraCardProcessingModule$6(MiuraCardProcessingModule module, CardProcessingRequestPINListener listener, DefaultTransaction transaction)
  {
    this.module = module;
    this.listener = listener;
    this.transaction = transaction;
  }
  
  @Override
  public final void onOperationBypass(OnlinePinChainHandler handler)
  {
    MiuraCardProcessingModule.access$000(module).removeChainHandler(handler);
    listener.bypass(module.mAccessory, transaction);
  }
  
  @Override
  public final void onOperationCancel(OnlinePinChainHandler handler)
  {
    MiuraCardProcessingModule.access$000(module).removeChainHandler(handler);
    listener.cancel(module.mAccessory, transaction);
  }
  
  @Override
  public final void onOperationFailure(OnlinePinChainHandler handler, MposError error)
  {
    MiuraCardProcessingModule.access$000(module).removeChainHandler(handler);
    // The error from the handler is passed to the listener unchanged, alongside the accessory and
    // transaction.
    listener.failure(module.mAccessory, transaction, error);
  }
  
  @Override
  public final void onOperationSuccess(OnlinePinChainHandler handler, OnlinePinData pinData)
  {
    MiuraCardProcessingModule.access$000(module).removeChainHandler(handler);
    // pinData must be non-null here, because its four getters supply the block, KSN, MAC and
    // auxiliary data, in that order, to success.
    listener.success(module.mAccessory, transaction, pinData.getPinBlock(), pinData.getPinKsn(), pinData.getPinMac(), pinData.getPinAuxData());
  }
}
