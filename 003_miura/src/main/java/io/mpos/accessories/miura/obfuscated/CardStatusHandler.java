/*
 * Reports card events from the Miura accessory to an AccessoryCardListener. sendRequest sets
 * awaitingResponse and sends a MiuraSetModeCommand. The next card-status message of either kind
 * clears the flag and is reported as onCardEventReceived(UNKNOWN), or as an accessory error if it
 * failed. Unsolicited messages that arrive while no request is pending become INSERTED, SWIPED or
 * REMOVED and go to onCardEventCompleted.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseCardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedCardStatusChanged;
import io.mpos.shared.errors.DefaultMposError;

public final class CardStatusHandler extends MiuraResponseHandler {
	private  final AccessoryCardListener cardListener;
	/**
	 * True from sendRequest until the next card-status message of either kind, which is then
	 * treated as the acknowledgement rather than as a card event.
	 */
	private boolean awaitingResponse;

	public CardStatusHandler(MiuraPaymentAccessory accessory, AccessoryCardListener listener) {
		super(accessory);
		this.cardListener = listener;
	}

	public Class[] getResponseClasses() {
		return new Class[] { MiuraUnsolicitedCardStatusChanged.class, MiuraResponseCardStatus.class };
	}

	public void handleResponse(MiuraResponse response) {
		if(response instanceof MiuraUnsolicitedCardStatusChanged) {
			if(this.awaitingResponse) {
				this.awaitingResponse = false;
				if(isSuccessful(response)) {
					if(this.cardListener != null) {
						this.cardListener.onCardEventReceived(AccessoryCardEvent.UNKNOWN);
					}
				} else {
					this.notifyError();
				}

			} else {
				// A failed message is only serialized here. It is still converted and reported as
				// an event.
				MiuraUnsolicitedCardStatusChanged unsolicitedCardStatusChanged = (MiuraUnsolicitedCardStatusChanged)response;
				if(!isSuccessful(response)) {
					response.serialize();
				}

				AccessoryCardEvent event = AccessoryCardEvent.UNKNOWN;
				// The checks run in order, so card presence wins over magstripe: with both flags
				// set the event is INSERTED, and with neither set it is REMOVED.
				if(unsolicitedCardStatusChanged.isCardPresent()) {
					event = AccessoryCardEvent.INSERTED;
				} else if(unsolicitedCardStatusChanged.isMagstripePresent()) {
					event = AccessoryCardEvent.SWIPED;
				} else if(!unsolicitedCardStatusChanged.isCardPresent()) {
					event = AccessoryCardEvent.REMOVED;
				}

				if(this.cardListener != null) {
					this.cardListener.onCardEventCompleted(event);
				}
			}
		} else if(response instanceof MiuraResponseCardStatus) {
			this.awaitingResponse = false;
			if(isSuccessful(response)) {
				if(this.cardListener != null) {
					this.cardListener.onCardEventReceived(AccessoryCardEvent.UNKNOWN);
				}
			} else {
				this.notifyError();
			}
		}
	}

	public void sendRequest() {
		// The flag is set before sending, so a reply that arrives at once is still taken as the
		// acknowledgement.
		this.awaitingResponse = true;
		this.accessory.sendData((new MiuraSetModeCommand((byte) 29)).toPacket().serialize());
	}

    /**
     * No CompletionListener is given to the base class, so errors go to the card listener.
     */
    public void onError(DefaultMposError error) {
		if(this.cardListener != null) {
			this.cardListener.onError(this, error);
		}

	}

	public void abort() {
	}

	public boolean requestAbort() {
		return false;
	}
}
