package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;

import java.util.Set;

/**
 * Closure to be able to get callback after a dependent handler is finished.
 *
 * @see #onSetReceived(AbstractMiuraHandler, Set)
 * @see #onFailure(AbstractMiuraHandler, MposError)
 */
public abstract interface CollectionListener {

	/**
	 * Called if the data was successfully retrieved.
	 * 
	 * @param handler
	 * @param data
	 */
	public abstract void onSetReceived(AbstractMiuraHandler handler, Set data);

	/**
	 * On errors.
	 * 
	 * @param handler
	 * @param mposError
	 */
	public abstract void onFailure(AbstractMiuraHandler handler,
								   MposError mposError);

}
