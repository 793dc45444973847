/*
 * Receives each key event decoded by a response handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryKeyEvent;

public interface KeyListener {

	void update(MiuraResponseHandler handler, AccessoryKeyEvent event);
}
