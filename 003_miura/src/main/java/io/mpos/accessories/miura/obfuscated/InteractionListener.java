/*
 * Receives interaction updates, such as PIN events, with the handler and a digit count.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

public interface InteractionListener {

	void update(MiuraResponseHandler handler, AccessoryInteractionUpdateEvent event, int pinDigits);
}
