package io.mpos.accessories.miura.callbacks;

import io.mpos.shared.accessories.events.AccessoryPinEvent;

/**
 * Listener to get PIN entry related events like when the user pushes the
 * length of their PIN.
 * 
 *
 */
public interface PinListener {

	/**
	 * Interface ("closure") for understanding callbacks regarding PIN event, 
	 * e.g. when the user enters digits.
	 * 
	 * @param pinEvent
	 * @param digits
	 */
	public abstract void onPinEvent(AccessoryPinEvent pinEvent, int digits);

}
