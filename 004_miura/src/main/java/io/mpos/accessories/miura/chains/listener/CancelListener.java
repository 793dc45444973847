/*
 * Callback through which a chain reports a cancellation and its CancelReason, passing the chain
 * itself.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

public interface CancelListener {
    void onCancelled(AbstractMiuraChainHandler chain, AbstractCardProcessingModule.CancelReason reason);
}
