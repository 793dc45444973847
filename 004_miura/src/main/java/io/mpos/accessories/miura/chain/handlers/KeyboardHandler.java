/*
 * Sends a toggle command to the reader on start, then reports its outcome and any key presses. The
 * first direct keyboard status response decides the outcome: an OK response reports success to the
 * ResultListener, and anything else fails the handler. Unsolicited key presses keep arriving after
 * that, and each is mapped to an AccessoryKeyEvent value for the KeyEventHandler.
 */
package io.mpos.accessories.miura.chain.handlers;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.accessories.miura.callbacks.KeyEventHandler;
import io.mpos.accessories.miura.callbacks.ResultListener;
import io.mpos.accessories.miura.messages.CommandBlockFrame;
import io.mpos.accessories.miura.messages.commands.ToggleCommand;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseKeyboardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Handler to activate the accessory keyboard in case it was disabled, in order to
 * get key related events.
 * 
 *
 */
public final class KeyboardHandler extends AbstractMiuraHandler {
	private final KeyEventHandler keyEventHandler;
	/**
	 * Set by the first keyboard status response, whether OK or not, so the outcome is reported
	 * only once.
	 */
	private boolean responded = false;

	public KeyboardHandler(final MiuraPaymentAccessory accessory, ResultListener listener, KeyEventHandler keyEventHandler) {
		super(accessory, listener);
		this.keyEventHandler = keyEventHandler;
	}

	@Override
	public Class[] getResponseClasses() {
		return new Class[]{MiuraResponseKeyboardStatus.class, MiuraUnsolicitedKeyPressed.class};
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
		final ToggleCommand command = new ToggleCommand(true);
		final CommandBlockFrame frame = command.toFrame();
		this.accessory.sendData(frame.serialize());
	}
	
	@Override
	public void processResponse(final MiuraResponse miuraResponse) {
		if (miuraResponse instanceof MiuraUnsolicitedKeyPressed) {
			
			// Handle special key event responses.

			final MiuraUnsolicitedKeyPressed wrapped = (MiuraUnsolicitedKeyPressed) miuraResponse;
			
			// A non-OK key press message is dropped without failing the handler.
			if (!isOkResponse(miuraResponse)) {
				wrapped.serialize();
				return;
			}

			AccessoryKeyEvent keyEvent = AccessoryKeyEvent.UNKNOWN;
			// Key codes map as -126 to BACK, 27 to CANCEL, 13 to OK and 0 to NUMERIC; -1 and any
			// other code stay UNKNOWN. For example, code 13 reports OK.
			switch (wrapped.getKeyCode()) {
			case -126:
				keyEvent = AccessoryKeyEvent.BACK;
				break;
			case 27:
				keyEvent = AccessoryKeyEvent.CANCEL;
				break;
			case 13:
				keyEvent = AccessoryKeyEvent.OK;
				break;
			case -1:
				keyEvent = AccessoryKeyEvent.UNKNOWN;
				break;
			case 0:
				keyEvent = AccessoryKeyEvent.NUMERIC;
				break;
			default:
				new StringBuilder().append("Got unknown wrapped.getKey() value: ").append(wrapped.getKeyCode());
				break;
			}
			
			if (this.keyEventHandler != null) {
				keyEventHandler.onKeyEvent(this, keyEvent);
			}
			
		} else {
			if (responded) {
				return;
			}
			
			if (miuraResponse instanceof MiuraResponseKeyboardStatus) {
				// The flag is set before the OK check, unlike in the battery handler, so a failed
				// response also blocks any later ones.
				responded = true;
				if (!isOkResponse(miuraResponse)) {
					failWithAccessoryError();
					return;
				}
				if (this.listener != null) {
					this.listener.onSuccess(this);
				}
			}
		}
	}

	/**
	 * Errors go to the ResultListener; the KeyEventHandler is not told.
	 */
	@Override
	public void onError(final DefaultMposError error) {
		if (this.listener != null) {
			this.listener.onError(this, error);
		}
	}
	
}
