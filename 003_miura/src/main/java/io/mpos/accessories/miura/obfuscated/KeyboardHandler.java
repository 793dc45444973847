/*
 * Turns key presses on the Miura accessory into AccessoryKeyEvent values for a KeyListener.
 * sendRequest sends a MiuraSetBeepCommand(true) packet. The first MiuraResponseKeyboardStatus
 * reply finishes the request through the CompletionListener, or raises an accessory error if it
 * failed. Unsolicited key-press messages are decoded and passed to the key listener whenever they
 * arrive, before or after that reply.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseKeyboardStatus;
import io.mpos.accessories.miura.messages.unsolicited.MiuraUnsolicitedKeyPressed;
import io.mpos.shared.errors.DefaultMposError;

public final class KeyboardHandler extends MiuraResponseHandler {
	private final KeyListener keyListener;
	/**
	 * Set by the first keyboard-status reply whether or not it succeeded, so the request reports
	 * completion or error at most once.
	 */
	private boolean keyboardStatusReceived = false;

	public KeyboardHandler(MiuraPaymentAccessory accessory, CompletionListener completionListener, KeyListener listener) {
		super(accessory, completionListener);
		this.keyListener = listener;
	}

	public Class[] getResponseClasses() {
		return new Class[] { MiuraResponseKeyboardStatus.class, MiuraUnsolicitedKeyPressed.class };
	}

	public void sendRequest() {
		this.accessory.sendData((new MiuraSetBeepCommand(true)).toPacket().serialize());
	}

	public void handleResponse(MiuraResponse response) {
		if(response instanceof MiuraUnsolicitedKeyPressed) {
			MiuraUnsolicitedKeyPressed keyPressed = (MiuraUnsolicitedKeyPressed)response;
			// A failed key-press message is serialized and dropped without telling the listener.
			if(!isSuccessful(response)) {
				keyPressed.serialize();
			} else {
				AccessoryKeyEvent accessoryEvent = AccessoryKeyEvent.UNKNOWN;
				// Codes map 0 to NUMERIC, 13 to OK, 27 to CANCEL and -126 to BACK. Code -1 and any
				// unlisted code give UNKNOWN.
				switch (keyPressed.getKeyCode()) {
					case 0: {
						accessoryEvent = AccessoryKeyEvent.NUMERIC;
						break;
					}
					case 13: {
						accessoryEvent = AccessoryKeyEvent.OK;
						break;
					}
					case 27: {
						accessoryEvent = AccessoryKeyEvent.CANCEL;
						break;
					}
					case -126: {
						accessoryEvent = AccessoryKeyEvent.BACK;
						break;
					}
					case -1: {
						accessoryEvent = AccessoryKeyEvent.UNKNOWN;
						break;
					}
					default: {
						String message = "Got unknown wrapped.getKey() value: " + keyPressed.getKeyCode();
					}
				}

				// The listener is called for every successful key press, including UNKNOWN ones.
				// For example, key code 5 arrives as UNKNOWN.
				if(this.keyListener != null) {
					this.keyListener.update(this, accessoryEvent);
				}
			}
		} else if(!this.keyboardStatusReceived) {
			if(response instanceof MiuraResponseKeyboardStatus) {
				this.keyboardStatusReceived = true;
				if(!isSuccessful(response)) {
					this.notifyError();
				} else {
					if(this.listener != null) {
						this.listener.onCompleted(this);
					}
				}
			}
		}
	}

    /**
     * Errors go to the CompletionListener passed at construction. The key listener receives none.
     */
    public void onError(DefaultMposError error) {
		if(this.listener != null) {
			this.listener.onError(this, error);
		}

	}

	/**
	 * Abort does nothing here, so a pending request is neither marked as aborting nor failed, and
	 * requestAbort returns false.
	 */
	public void abort() {
	}

	public boolean requestAbort() {
		return false;
	}
}
