package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;

/**
 * Listener for all responses regarding encryption details from Miura.
 */
public abstract interface EncryptionDetailsListener {
	
	/**
	 * Called with the encryption details states reported by the accessory.
	 * 
	 * @param current
	 * @param previous
	 */
	public abstract void onEncryptionDetails(AbstractMiuraHandler handler, EncryptionDetailsState current, EncryptionDetailsState previous);

	/**
	 * 
	 * @param handler
	 * @param error
	 */
	public abstract void onFailure(AbstractMiuraHandler handler, MposError error);
}
