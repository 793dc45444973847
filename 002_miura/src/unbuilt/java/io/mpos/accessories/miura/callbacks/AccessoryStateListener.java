/*
 * Callback reporting a new AccessoryState along with the chain handler that observed it.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.AccessoryState;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;

public interface AccessoryStateListener {

    void onStateChanged(AbstractMiuraChainHandler handler, AccessoryState state);

}
