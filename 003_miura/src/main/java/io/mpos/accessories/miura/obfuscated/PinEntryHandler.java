/*
 * Turns device-status messages from the Miura accessory into PIN-entry events for an
 * InteractionListener. sendRequest sends nothing and reports completion at once. After that, each
 * MiuraUnsolicitedDeviceStatusChanged with status code 2 becomes either a digit-count update or a
 * PIN outcome event. Messages with any other status code are serialized and ignored.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;
import io.mpos.shared.errors.DefaultMposError;

public final class PinEntryHandler extends MiuraResponseHandler {
	private final InteractionListener interactionListener;

	public PinEntryHandler(MiuraPaymentAccessory accessory, CompletionListener completionListener, InteractionListener listener) {
		super(accessory, completionListener);
		this.interactionListener = listener;
	}

	public Class[] getResponseClasses() {
		return new Class[] { MiuraUnsolicitedDeviceStatusChanged.class };
	}

	public void sendRequest() {
		if(this.listener != null) {
			this.listener.onCompleted(this);
		}

	}

	public void handleResponse(MiuraResponse response) {
		if(response instanceof MiuraUnsolicitedDeviceStatusChanged) {
			response.serialize();
			MiuraUnsolicitedDeviceStatusChanged unsol = (MiuraUnsolicitedDeviceStatusChanged)response;
			String message = "statusCode=" + unsol.getStatusCode() + ", statusText=" + unsol.getStatusText() +
					", pinEntryStatus=" + unsol.getPinEntryStatus() + ", pinDigits=" + unsol.getPinDigits();
			// Only status code 2 reaches the listener, and there is no SW success check. Other
			// codes return here, after serialization.
			if(unsol.getStatusCode() != 2) {
				return;
			}
			AccessoryInteractionUpdateEvent event = AccessoryInteractionUpdateEvent.UNKNOWN;
			// -1 means the message carries no digit count. When it does carry one, for example 4,
			// the event is PIN_DIGITS_CHANGED with 4, and the entry status is not read.
			byte pinDigits = -1;
			if(unsol.getPinDigits() != -1) {
				event = AccessoryInteractionUpdateEvent.PIN_DIGITS_CHANGED;
				pinDigits = unsol.getPinDigits();
			} else {
				// Without a digit count, entry status 1 to 5 gives LAST_TRY, OK, INCORRECT,
				// ENTRY_ERROR or COMPLETED. Other values leave UNKNOWN, and pinDigits stays -1.
				switch(unsol.getPinEntryStatus()) {
					case 1:
						event = AccessoryInteractionUpdateEvent.PIN_LAST_TRY;
						break;
					case 2:
						event = AccessoryInteractionUpdateEvent.PIN_OK;
						break;
					case 3:
						event = AccessoryInteractionUpdateEvent.PIN_INCORRECT;
						break;
					case 4:
						event = AccessoryInteractionUpdateEvent.PIN_ENTRY_ERROR;
						break;
					case 5:
						event = AccessoryInteractionUpdateEvent.PIN_ENTRY_COMPLETED;
				}
			}

			if(this.interactionListener != null) {
				this.interactionListener.update(this, event, pinDigits);
			}
		}

	}

    /**
     * Errors go to the CompletionListener, and the interaction listener is not told.
     */
    protected void onError(DefaultMposError error) {
		if(this.listener != null) {
			this.listener.onError(this, error);
		}

	}

	public void abort() {
	}

	public boolean requestAbort() {
		return false;
	}
}
