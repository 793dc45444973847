/*
 * Callback for a key event on the terminal, passed with the reporting handler.
 */
package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraChainHandler;

public interface KeyCallback {

    void onKeyEvent(AbstractMiuraChainHandler handler, AccessoryKeyEvent event);
}
