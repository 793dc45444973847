/*
 * Callback through which a chain reports an AccessoryState along with the chain that produced it.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;

public interface AccessoryStateListener {
    void onAccessoryState(AbstractMiuraChainHandler chain, AccessoryState accessoryState);
}
