package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;

/**
 * Listener for card presence notifications.
 */
public interface CardEventListener {

	/**
	 * Call if not queried. Used for unsolicited responses.
	 * 
	 * @param cardEvent
	 */
	public abstract void onCardEvent(AccessoryCardEvent cardEvent);

	/**
	 * Call if queried. Used for responses of queries.
	 * 
	 * @param cardEvent
	 */
	public abstract void onCardEventUnknown(AccessoryCardEvent cardEvent);

	/**
	 * Called on errors.
	 * 
	 * @param handler
	 * @param mposError
	 */
	public abstract void onFailure(AbstractMiuraHandler handler,
								   MposError mposError);

}
