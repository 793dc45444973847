package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.AccessoryState;

/**
 * Listener used as a callback to pass {@link AccessoryState}s.
 * 
 */
public abstract interface AccessoryStateListener {
	
	/**
	 * Called in cases of accessory state changes or querying of the state.
	 * 
	 * @param state
	 */
	public abstract void onAccessoryState(AccessoryState state);

}
