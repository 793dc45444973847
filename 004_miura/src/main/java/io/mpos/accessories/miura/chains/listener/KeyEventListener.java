/*
 * Callback through which a chain reports an AccessoryKeyEvent along with the chain itself.
 */
package io.mpos.accessories.miura.chains.listener;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chains.AbstractMiuraChainHandler;

public interface KeyEventListener {
    void onKeyEvent(AbstractMiuraChainHandler chain, AccessoryKeyEvent keyEvent);
}
