package io.mpos.accessories.miura.callbacks;

import io.mpos.accessories.miura.chain.AbstractMiuraHandler;
import io.mpos.errors.MposError;

import java.util.Map;

/**
 * Callback for handlers that deliver their result as a map, or that report an error instead.
 */
public interface MapListener {

	/**
	 * Called if the data was successfully retrieved.
	 *
	 * @param handler
	 * @param data
	 */
	public abstract void onMapReceived(
			AbstractMiuraHandler handler, Map data);

	/**
	 * If an error occured.
	 *
	 * @param handler
	 * @param mposError
	 */
	public abstract void onFailure(AbstractMiuraHandler handler,
								   MposError mposError);

}
