/*
 * Handles a cancel callback for a MiuraCardProcessingModule that holds a
 * CardProcessingRemoveCardListener. Unless cancels are ignored, it removes the cancelled handler
 * from the object that access$000 returns for the module. It then hands the listener and the
 * reason to access$1000.
 */
package io.mpos.accessories.miura.modules;

import io.mpos.accessories.miura.chain.ChainHandler;
import io.mpos.accessories.miura.callbacks.CancelCallback;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;

final class MiuraCardProcessingModule$5
  implements CancelCallback
{
  private boolean ignoreCancels;
  private CardProcessingRemoveCardListener listener;
  private MiuraCardProcessingModule module;

  MiuraCardProcessingModule$5(MiuraCardProcessingModule module, boolean ignoreCancels, CardProcessingRemoveCardListener listener)
  {
    this.module = module;
    this.ignoreCancels = ignoreCancels;
    this.listener = listener;
  }
  
  @Override
  public final void onCancelled(ChainHandler chainHandler, AbstractCardProcessingModule.CancelReason reason)
  {
    // When ignoreCancels is true, the cancel is dropped entirely: the handler stays registered and
    // the listener is never reached.
    if (ignoreCancels) {
      return;
    }
    MiuraCardProcessingModule.access$000(module).removeChainHandler(chainHandler);
    MiuraCardProcessingModule.access$1000(module, listener, reason);
  }
}
