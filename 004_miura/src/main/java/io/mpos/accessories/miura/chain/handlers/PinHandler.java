/*
 * Turns unsolicited device status messages into PIN entry events for a PinListener. start sends
 * nothing to the reader and reports success to the ResultListener at once. Messages with a status
 * code other than 2 are ignored. For code 2, the digit count, when present, takes priority over
 * the PIN entry status.
 */
package io.mpos.accessories.miura.chain.handlers;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.PinListener;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedDeviceStatusChanged;
import io.mpos.shared.accessories.events.AccessoryPinEvent;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Handles {@link MiuraUnsolicitedDeviceStatusChanged} responses which handles pin related
 * information, like the number of entered digits.
 * 
 *
 */
public final class PinHandler extends AbstractMiuraHandler {
	
	/**
	 * Optional; when it is null, PIN events are computed and then dropped.
	 */
	private final PinListener pinListener;

	public PinHandler(final MiuraPaymentAccessory accessory, ResultListener listener, PinListener pinListener) {
		super(accessory, listener);
		this.pinListener = pinListener;
	}
	
	@Override
	public Class[] getResponseClasses() {
		return new Class[]{MiuraUnsolicitedDeviceStatusChanged.class};
	}

	@Override
	public boolean prepareAbort() {
		return false;
	}
	
	@Override
	public void cancel() {
	}
	
	@Override
	public void start() {
		if (this.listener != null) {
			this.listener.onSuccess(this);
		}
	}
	
	/**
	 * Errors go to the ResultListener, not to the PinListener.
	 */
	@Override
	protected void onError(final DefaultMposError error) {
		if (this.listener != null) {
			this.listener.onError(this, error);
		}
	}

	@Override
	public void processResponse(MiuraResponse response) {
		if (response instanceof MiuraUnsolicitedDeviceStatusChanged) {
			response.serialize();
			final MiuraUnsolicitedDeviceStatusChanged wrapped = (MiuraUnsolicitedDeviceStatusChanged) response;

			new StringBuilder().append("statusCode=").append(wrapped.getStatusCode())
							   .append(", statusText=").append(wrapped.getStatusText())
							   .append(", pinEntryStatus=").append(wrapped.getPinEntryStatus())
							   .append(", pinDigits=").append(wrapped.getPinDigits());
			// Only status code 2 carries PIN entry information.
			if (wrapped.getStatusCode() != 2) {
				return;
			}
			// These defaults stay as UNKNOWN with digits -1 when no branch matches, for example
			// entry status 0 with no digit count.
			AccessoryPinEvent event = AccessoryPinEvent.UNKNOWN;
			int digits = -1;
			// A digit count other than -1 gives DIGITS_CHANGED with that count, so 4 digits
			// reports (DIGITS_CHANGED, 4). Otherwise entry status 1 gives LAST_TRY, 2 OK, 3
			// INCORRECT, 4 ENTRY_ERROR and 5 ENTRY_COMPLETED, each with digits -1.
			if (wrapped.getPinDigits() != -1) {
				event = AccessoryPinEvent.DIGITS_CHANGED;
				digits = wrapped.getPinDigits();
			} else if (wrapped.getPinEntryStatus() == 1) {
				event = AccessoryPinEvent.LAST_TRY;
			} else if (wrapped.getPinEntryStatus() == 5) {
				event = AccessoryPinEvent.ENTRY_COMPLETED;
			} else if (wrapped.getPinEntryStatus() == 4) {
				event = AccessoryPinEvent.ENTRY_ERROR;
			} else if (wrapped.getPinEntryStatus() == 3) {
				event = AccessoryPinEvent.INCORRECT;
			} else if (wrapped.getPinEntryStatus() == 2) {
				event = AccessoryPinEvent.OK;
			}
			
			if (pinListener != null) {
				pinListener.onPinEvent(event, digits);
			}
		}
	}
	
}
