package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;

/**
 * Interface ("closure") to get a callback for operations like casing.
 *
 * @see #onStringReceived(AbstractMiuraHandler, String)
 * @see #onFailure(AbstractMiuraHandler, MposError)
 */
public interface StringListener {

	/**
	 * Called if the string was received.
	 * 
	 * @param handler
	 * @param string
	 */
	public abstract void onStringReceived(
			AbstractMiuraHandler handler, String string);

	/**
	 * Called when the data has been sent. Not called when failed.
	 *
	 * @param handler
	 */
	void onDone(AbstractMiuraHandler handler);

	/**
	 * If an error occurred.
	 * 
	 * @param handler
	 * @param mposError
	 */
	public abstract void onFailure(AbstractMiuraHandler handler,
								   MposError mposError);

}
