/*
 * Tracks card presence on the reader and reports it to a CardEventListener. start sets a waiting
 * flag and sends a parameter command. The first status message that follows, solicited or
 * unsolicited, only completes that query: it reports UNKNOWN through onCardEventUnknown, or fails
 * the handler if the reply is not OK. Later unsolicited card status changes are mapped to
 * inserted, swiped or removed and passed to onCardEvent.
 */
package io.mpos.accessories.miura.chain.handlers;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.CardEventListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.SetParameterCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Handler for card status changes.
 * 
 *
 */
public final class CardStatusHandler extends AbstractMiuraHandler {
	private final CardEventListener cardEventListener;
	/**
	 * True between start and the first status message. It decides whether an unsolicited change
	 * answers the query or is reported as a real card event.
	 */
	private boolean awaitingCardStatus;
	
	public CardStatusHandler(final MiuraPaymentAccessory accessory, CardEventListener cardEventListener) {
		super(accessory, null);
		this.cardEventListener = cardEventListener;
	}
	
	@Override
	public Class[] getResponseClasses() {
		return new Class[]{MiuraUnsolicitedCardStatusChanged.class, MiuraResponseCardStatus.class};
	}

	@Override
	public boolean prepareAbort() {
		return false;
	}
	
	@Override
	public void cancel() {
	}
	
	@Override
	public void processResponse(MiuraResponse response) {
		if (response instanceof MiuraUnsolicitedCardStatusChanged) {
			final MiuraUnsolicitedCardStatusChanged wrapped = (MiuraUnsolicitedCardStatusChanged) response;

			// If we just asked, this response only completes the query.
			if (awaitingCardStatus) {
				awaitingCardStatus = false;

				if (isOkResponse(response)) {
					if (cardEventListener != null) {
						cardEventListener.onCardEventUnknown(AccessoryCardEvent.UNKNOWN);
						
					}
				} else {
					failWithAccessoryError();
				}
				
				// Stop here, to avoid double processing!
				return;
			}
			
			// on errors.
			if (!isOkResponse(response)) {
				// A non-OK change is still mapped and reported here; only the query reply fails on
				// a bad status.
				response.serialize();
			}
			
			AccessoryCardEvent event = AccessoryCardEvent.UNKNOWN; 
			
			// Inserted wins over swiped, and a message that is neither inserted nor swiped becomes
			// REMOVED. For example, inserted=false and swiped=false gives REMOVED.
			if (wrapped.isCardInserted()) {
				event = AccessoryCardEvent.INSERTED;
			} else if (wrapped.isSwiped()) {
				event = AccessoryCardEvent.SWIPED;
			} else if (!wrapped.isCardInserted()) {
				event = AccessoryCardEvent.REMOVED;
			}
			
			if (cardEventListener != null) {
				cardEventListener.onCardEvent(event);
			}
			
		} else {
			if (response instanceof MiuraResponseCardStatus) {
				// The direct reply is handled whether or not the flag was already cleared, so it
				// reports onCardEventUnknown each time an OK one arrives.
				awaitingCardStatus = false;

				if (isOkResponse(response)) {
					if (this.cardEventListener != null) {
						this.cardEventListener.onCardEventUnknown(AccessoryCardEvent.UNKNOWN);
					}
				} else {
					failWithAccessoryError();
				}
			}
		}
	}
	
	@Override
	public void start() {
		// Set before the command is sent, so any reply that follows is treated as the answer to
		// this query.
		awaitingCardStatus = true;
		final SetParameterCommand command = new SetParameterCommand((byte) 29);
		final CommandBlockFrame frame = command.toFrame();
		this.accessory.sendData(frame.serialize());
	}
	
	@Override
	public void onError(final DefaultMposError error) {
		if (cardEventListener != null) {
			cardEventListener.onFailure(this, error);
		}
	}
}
