package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;

/**
 * Receives key events, each paired with the handler that raised it.
 */
public interface KeyEventHandler {

    /**
     * Called with a key event for the given handler.
     *
     * @param handler The message handler
     * @param event The key event
     */
    void onKeyEvent(final AbstractMiuraHandler handler, final AccessoryKeyEvent event);
}
